/*
 * Starts team creation from the choose-plan screen: records the start in the active-session
 * analytics, then launches TeamCreationActivity for a result.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

final class ChoosePlanCreateTeamClickListener implements View.OnClickListener {

    final ChoosePlanFragment fragment;

    @Override
    public final void onClick(View view) {
        ActiveSessions.getInstance().onTeamCreationStarted();
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            final Intent it = new Intent(fragment.getActivity(), TeamCreationActivity.class);
            // Started through the activity rather than the fragment, so the result for request
            // code 6273 arrives in the activity's onActivityResult. The analytics call above runs
            // even when no activity is attached.
            activity.startActivityForResult(it, 6273);
        }
    }

    ChoosePlanCreateTeamClickListener(ChoosePlanFragment fragment) {
        this.fragment = fragment;
    }

}
