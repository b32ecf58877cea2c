/*
 * Bridges the credential dialog's callbacks to the drawer activity's re-login state.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.crypto.interfaces.KeyOperationCallback;

class SshNavigationCallbacks implements KeyOperationCallback {
    final SshNavigationDrawerActivity activity;

    SshNavigationCallbacks(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String email, String password) {
        // The pending flag is set before re-login starts.
        activity.authDialogPending = true;
        activity.startRelogin(email, password);
    }

    @Override
    public void onCancel() {
        // Cancelling drops the dialog and clears the scheduled flag so another re-login can be
        // scheduled.
        activity.authDialog = null;
        activity.reloginScheduled = false;
    }

    @Override
    public void onSuccess() {
        // Requires authDialog to be set; it is dismissed, then dropped.
        activity.authDialog.dismissDialog();
        activity.authDialog = null;
    }
}
