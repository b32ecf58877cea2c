/*
 * Login button on the expired team subscription screen: logs the user out, opens
 * SshNavigationDrawerActivity with the VIEW_LOGIN_FRAGMENT action and closes the expired screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.view.View;

import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;

final class TeamSubscriptionExpiredLoginClickListener implements android.view.View.OnClickListener {

    final TeamSubscriptionExpiredActivity activity;

    public final void onClick(View v) {
        // Logout runs before the new activity starts, so the login screen opens with the session
        // already ended.
        ChangePasswordSessionHelper.logout(activity);
        Intent intent = new Intent(activity, SshNavigationDrawerActivity.class);
        intent.setAction("VIEW_LOGIN_FRAGMENT");
        intent.setFlags(0x04000000);
        activity.startActivity(intent);
        activity.finish();
    }

    TeamSubscriptionExpiredLoginClickListener(TeamSubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

}
