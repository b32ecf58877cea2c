/*
 * Click handler that closes the activity hosting a TeamCreationFragment.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final TeamCreationFragment owner;

    @Override
    public final void onClick(View view) {
        Activity activity = this.owner.getActivity();
        // getActivity returns null once the fragment is detached, so a click then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    CloseClickListener(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }
}
