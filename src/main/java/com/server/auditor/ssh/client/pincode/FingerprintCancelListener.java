/*
 * Negative-button handler for the fingerprint dialog: it dismisses the dialog and finishes the
 * activity without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.pincode;

import android.content.DialogInterface;

class FingerprintCancelListener implements DialogInterface.OnClickListener {

    final com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity;

    FingerprintCancelListener(com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
