/*
 * Handles the confirmation dialog for the bell settings. The positive button passes the current
 * enabled, vibration and sound flags to the listener; the negative button and any other button do
 * nothing.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final BellSettingsDialog state;

    DeleteConfirmListener(BellSettingsDialog state) {
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                state.listener.onSettingsChanged(state.enabled, state.vibrationEnabled, state.soundEnabled);
                break;
        }
    }
}
