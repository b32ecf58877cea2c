/*
 * Click handler for TeamLoginActivity's delete-data button; it only opens the confirmation dialog,
 * whose buttons decide the result.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class DeleteDataClickListener implements View.OnClickListener {
    final TeamLoginActivity activity;

    public final void onClick(View view) {
        TeamLoginActivity.showDeleteDialog(activity);
    }

    DeleteDataClickListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }
}
