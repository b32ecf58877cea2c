/*
 * Close button handler for the choose-plan screen: records in AppSettings that the plan prompt was
 * dismissed, then finishes the hosting activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.app.AppSettings;

final class ChoosePlanCloseClickListener implements View.OnClickListener {

    final ChoosePlanFragment fragment;

    @Override
    public final void onClick(View view) {
        // Saved before the null check, so the dismissal is stored even when the fragment is
        // detached and no activity gets finished.
        AppSettings.getInstance().setChoosePlanDismissed(true);

        final Activity activity = fragment.getActivity();
        if (activity != null)
            activity.finish();
    }

    ChoosePlanCloseClickListener(ChoosePlanFragment fragment) {
        this.fragment = fragment;
    }

}
