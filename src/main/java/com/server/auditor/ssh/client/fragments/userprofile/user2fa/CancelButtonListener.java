/*
 * Negative-button handler for the install step; it cancels the flow's dialog without touching the
 * soft keyboard.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final TwoFactorFlow flow;

    CancelButtonListener(TwoFactorFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onClick(View v) {
        flow.dialog.cancel();
    }
}
