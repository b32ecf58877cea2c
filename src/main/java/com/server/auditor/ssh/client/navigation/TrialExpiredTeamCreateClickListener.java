/*
 * Click handler that reports a team-creation event to session analytics and then starts the team
 * creation activity for a result.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

final class TrialExpiredTeamCreateClickListener implements View.OnClickListener {

    final TorsanoTrialExpiredFragment fragment;

    public final void onClick(View view) {
        ActiveSessions.getInstance().notifyTeamCreate();
        FragmentActivity activity = this.fragment.getActivity();
        // Without an attached activity, the analytics event is still sent but nothing is started.
        if (activity != null) {
            // The result returns to the activity's onActivityResult under request code 6273.
            activity.startActivityForResult(new Intent(this.fragment.getActivity(), TeamCreationActivity.class), 6273);
        }
    }

    TrialExpiredTeamCreateClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }
}
