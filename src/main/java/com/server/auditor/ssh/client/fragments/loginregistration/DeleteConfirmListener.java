/*
 * Positive-button handler for TeamLoginActivity's delete-data dialog: it sets result code -32 on
 * the activity and finishes it, so the starting caller receives that code.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TeamLoginActivity activity;

    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.setResult(-32);
        activity.finish();
    }

    DeleteConfirmListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }
}
