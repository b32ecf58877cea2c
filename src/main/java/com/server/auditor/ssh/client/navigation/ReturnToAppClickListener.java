/*
 * Return button handler for the invitation-sent screen: sets RESULT_OK on the hosting activity and
 * finishes it, the counterpart of the close button's cancelled result.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class ReturnToAppClickListener implements View.OnClickListener {

    final TeamInvitationSentFragment host;

    @Override
    public final void onClick(View view) {
        Activity activity = host.getActivity();
        // The result is set before finish so the caller receives RESULT_OK; when the fragment is
        // detached nothing happens.
        if (activity != null)
            activity.setResult(Activity.RESULT_OK);
        activity = host.getActivity();
        if (activity != null)
            activity.finish();
    }

    ReturnToAppClickListener(TeamInvitationSentFragment fragment) {
        this.host = fragment;
    }

}
