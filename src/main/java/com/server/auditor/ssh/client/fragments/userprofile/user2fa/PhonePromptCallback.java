/*
 * Continue action of the phone prompt, which passes the entered phone text to the dialog to start
 * registration.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

class PhonePromptCallback implements TwoFactorFlow.PositiveCallback<String> {
    final TwoFactorDialog dialog;

    PhonePromptCallback(TwoFactorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick(String phone) {
        dialog.registerPhone(phone);
    }
}
