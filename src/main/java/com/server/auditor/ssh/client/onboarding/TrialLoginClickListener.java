/*
 * Click handler that forwards any click on its view to the trial login activity's cancelTrial,
 * whichever view was clicked.
 */
package com.server.auditor.ssh.client.onboarding;

import android.view.View;

class TrialLoginClickListener implements View.OnClickListener {

    final com.server.auditor.ssh.client.onboarding.TrialLoginActivity activity;

    TrialLoginClickListener(com.server.auditor.ssh.client.onboarding.TrialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelTrial();
    }
}
