/*
 * Continue action of the install step; it ignores its argument, which PositiveButtonListener
 * passes as null, and moves the dialog on to the phone prompt.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

class InstallAuthyCallback implements TwoFactorFlow.PositiveCallback {
    final TwoFactorDialog dialog;

    InstallAuthyCallback(TwoFactorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick(Object result) {
        dialog.showPhonePrompt();
    }
}
