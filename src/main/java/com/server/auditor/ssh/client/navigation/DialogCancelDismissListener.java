/*
 * Click handler that closes its dialog by cancelling and then dismissing it, whichever button was
 * pressed.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

class DialogCancelDismissListener implements DialogInterface.OnClickListener {
    final SshNavigationDrawerActivity activity;

    DialogCancelDismissListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel also fires the dialog's cancel listener, which a plain dismiss would not.
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }
}
