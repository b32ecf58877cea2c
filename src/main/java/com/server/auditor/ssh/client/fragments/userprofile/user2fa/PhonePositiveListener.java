/*
 * Positive-button handler for the phone prompt: the shared validator checks the text against the
 * phone rule, and only matching input reaches the callback as the raw prompt string.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.view.View;

class PhonePositiveListener implements View.OnClickListener {
    final TwoFactorFlow flow;
    final TwoFactorFlow.PositiveCallback callback;

    PhonePositiveListener(TwoFactorFlow flow, TwoFactorFlow.PositiveCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (flow.isPhoneValid(flow.validator)) {
            callback.onPositiveClick(flow.prompt.getEditableText().toString());
        }
    }
}
