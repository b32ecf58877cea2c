/*
 * Records that the trial-expired notice was dismissed and closes the hosting activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.app.AppSettings;

final class DismissClickListener implements View.OnClickListener {
    final TorsanoTrialExpiredFragment fragment;

    DismissClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        // The flag is saved before finishing and whether or not an activity is attached, so a
        // detached fragment still records the dismissal.
        AppSettings.getInstance().setTrialExpiredDismissed(true);
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
