/*
 * Dismiss-button handler for TeamLoginActivity: it sets result code 0 and finishes the activity,
 * returning that code to the caller.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.View;

final class TeamLoginCancelListener implements View.OnClickListener {
    final TeamLoginActivity activity;

    public final void onClick(View view) {
        activity.setResult(0);
        activity.finish();
    }

    TeamLoginCancelListener(TeamLoginActivity teamLoginActivity) {
        this.activity = teamLoginActivity;
    }
}
