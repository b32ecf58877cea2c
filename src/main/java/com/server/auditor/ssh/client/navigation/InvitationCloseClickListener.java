/*
 * Close button handler for the invitation-sent screen: sets the hosting activity's result to
 * cancelled and finishes it.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class InvitationCloseClickListener implements View.OnClickListener {

    final TeamInvitationSentFragment host;

    @Override
    public final void onClick(View view) {
        Activity activity = host.getActivity();
        if (activity != null)
            activity.setResult(Activity.RESULT_CANCELED);

        // The activity is fetched again before finishing; when the fragment is detached both steps
        // are skipped.
        activity = host.getActivity();
        if (activity != null)
            activity.finish();
    }

    InvitationCloseClickListener(TeamInvitationSentFragment fragment) {
        this.host = fragment;
    }

}
