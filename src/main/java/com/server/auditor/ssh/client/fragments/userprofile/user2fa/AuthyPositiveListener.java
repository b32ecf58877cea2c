/*
 * Positive-button handler for the code prompt: it runs the shared flow validator with the
 * not-empty rule and, only when that passes, hands the prompt's current text to the callback.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.view.View;

class AuthyPositiveListener implements View.OnClickListener {
    final TwoFactorFlow flow;
    final TwoFactorFlow.PositiveCallback callback;

    AuthyPositiveListener(TwoFactorFlow flow, TwoFactorFlow.PositiveCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (flow.isAuthyCodeValid(flow.validator)) {
            callback.onPositiveClick(flow.prompt.getEditableText().toString());
        }
    }
}
