/*
 * Negative-button handler for NfcDisabledDialog that only dismisses the dialog.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.DialogInterface;

class NfcDisabledDismissListener implements DialogInterface.OnClickListener {
    final NfcDisabledDialog dialog;

    NfcDisabledDismissListener(NfcDisabledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Uses the callback's DialogInterface, which shadows the field of the same name.
        dialog.dismiss();
    }
}
