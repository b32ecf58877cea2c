/*
 * Negative-button handler for NfcEnableDialog that only dismisses the dialog.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.DialogInterface;

class NfcEnableDismissListener implements DialogInterface.OnClickListener {
    final NfcEnableDialog dialog;

    NfcEnableDismissListener(NfcEnableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Uses the callback's DialogInterface, which shadows the field.
        dialog.dismiss();
    }
}
