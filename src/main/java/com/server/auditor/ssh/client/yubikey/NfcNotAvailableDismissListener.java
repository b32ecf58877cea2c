/*
 * OK-button handler for NfcNotAvailableDialog that only dismisses the dialog.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.DialogInterface;

class NfcNotAvailableDismissListener implements DialogInterface.OnClickListener {
    final NfcNotAvailableDialog dialog;

    NfcNotAvailableDismissListener(NfcNotAvailableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Uses the callback's DialogInterface, which shadows the field of the same name.
        dialog.dismiss();
    }
}
