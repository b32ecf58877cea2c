/*
 * Lets security preferences start an activity through the settings fragment, whose
 * onActivityResult then forwards matching request codes back to them.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;

import com.server.auditor.ssh.client.settings.preferences.SecurityPreferences;

class SecurityActivityStarter implements SecurityPreferences.IntentLauncher {
    final SettingsFragment fragment;

    SecurityActivityStarter(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void launch(Intent intent, int contextId) {
        fragment.startActivityForResult(intent, contextId);
    }
}
