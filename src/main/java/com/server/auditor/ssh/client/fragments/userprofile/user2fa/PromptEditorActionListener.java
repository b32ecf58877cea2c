/*
 * Makes any editor action on the prompt, such as the keyboard's done key, act like a tap on the
 * dialog's positive button, so validation and the callback run the same way.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

class PromptEditorActionListener implements TextView.OnEditorActionListener {
    final TwoFactorFlow flow;

    PromptEditorActionListener(TwoFactorFlow flow) {
        this.flow = flow;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        flow.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return true;
    }
}
