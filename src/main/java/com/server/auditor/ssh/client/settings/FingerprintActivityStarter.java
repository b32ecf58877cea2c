/*
 * Lets fingerprint preferences start an activity through the settings fragment, so the result
 * arrives in that fragment's onActivityResult with the given request code.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;

import com.server.auditor.ssh.client.settings.keyactions.FingerprintPreferences;

class FingerprintActivityStarter implements FingerprintPreferences.Navigator {
    final SettingsFragment fragment;

    FingerprintActivityStarter(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int contextId) {
        fragment.startActivityForResult(intent, contextId);
    }
}
