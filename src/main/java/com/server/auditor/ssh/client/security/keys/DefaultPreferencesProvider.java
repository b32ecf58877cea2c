/*
 * Wraps the app's default SharedPreferences in a SharedPrefsRepository. The context argument is
 * ignored, and the application context from TorsanoApplication is used instead.
 */
package com.server.auditor.ssh.client.security.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;
import com.server.auditor.ssh.client.app.TorsanoApplication;

public final class DefaultPreferencesProvider implements RepositoryProvider {
    public AppPreferences createRepository(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TorsanoApplication.getAppContext());
        return new SharedPrefsRepository(defaultSharedPreferences);
    }
}
