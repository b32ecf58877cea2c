/*
 * Add-data button handler for TeamLoginActivity: it sets result code -1 and finishes the activity,
 * returning that code to the caller.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class TeamLoginOkListener implements View.OnClickListener {
    final TeamLoginActivity activity;

    public final void onClick(View view) {
        activity.setResult(-1);
        activity.finish();
    }

    TeamLoginOkListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }
}
