/*
 * Final step of the enable flow, run once the phone is registered: the code entered in the prompt
 * goes to the dialog's enable request.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

class EnableAfterPhoneCallback implements TwoFactorFlow.PositiveCallback<String> {
    final RegisterPhoneCallback callback;

    EnableAfterPhoneCallback(RegisterPhoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(String token) {
        callback.dialog.enableTwoFactor(token);
    }
}
