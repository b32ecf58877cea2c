/*
 * Used by promptAuthyToken: the non-empty code from the prompt goes straight to the caller's
 * TokenListener, with no request sent and the dialog left open.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

class TokenForwardCallback implements TwoFactorFlow.PositiveCallback<String> {
    final TwoFactorDialog dialog;
    final TwoFactorDialog.TokenListener listener;

    TokenForwardCallback(TwoFactorDialog dialog, TwoFactorDialog.TokenListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onPositiveClick(String token) {
        listener.onTokenReceived(token);
    }
}
