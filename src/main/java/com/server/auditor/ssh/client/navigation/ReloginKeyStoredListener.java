/*
 * Once a key has been stored, checks the key storage and, if it holds keys, ends the scheduled
 * re-login and requests the user profile.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;

class ReloginKeyStoredListener implements KeyStoredListener {
    final SshNavigationDrawerActivity activity;
    final KeyStorage keyStorage;

    ReloginKeyStoredListener(SshNavigationDrawerActivity activity, KeyStorage keyStorage) {
        this.activity = activity;
        this.keyStorage = keyStorage;
    }

    @Override
    public void onKeyStored() {
        // With no keys the scheduled flag stays set and no profile is fetched.
        if (keyStorage.hasKeys()) {
            activity.reloginScheduled = false;
            AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
        }
    }
}
