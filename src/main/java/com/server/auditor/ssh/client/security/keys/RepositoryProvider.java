/*
 * Creates an AppPreferences repository for a context. Each implementation picks the backing
 * preferences file.
 */
package com.server.auditor.ssh.client.security.keys;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppPreferences;

public interface RepositoryProvider {
    AppPreferences createRepository(Context context);
}
