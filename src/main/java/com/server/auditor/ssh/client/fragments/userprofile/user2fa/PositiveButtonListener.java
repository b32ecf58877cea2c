/*
 * Positive-button handler for the install step, which has no input field; it calls the callback
 * with null and runs no validation.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
    final TwoFactorFlow flow;
    final TwoFactorFlow.PositiveCallback callback;

    PositiveButtonListener(TwoFactorFlow flow, TwoFactorFlow.PositiveCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.onPositiveClick(null);
    }
}
