/*
 * Passes each key-stored notification to its dialog, which then checks whether both remote keys
 * are present.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;

class MasterPasswordKeyListener implements KeyStoredListener {

    final MasterPasswordDialog dialog;

    MasterPasswordKeyListener(MasterPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onKeyStored() {
        dialog.notifyKeysStored();
    }
}
