/*
 * Opens the user's mail app addressed to the team owner when the view is clicked, from the
 * activity that owns the listener.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;

/**
 * Lets a team member write to the team owner about the expired subscription.
 */
final class TeamMemberContactClickListener implements View.OnClickListener {

    final TeamSubscriptionExpiredActivity activity;
    final String teamOwner;

    TeamMemberContactClickListener(TeamSubscriptionExpiredActivity activity, String teamOwner) {
        this.activity = activity;
        this.teamOwner = teamOwner;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_SENDTO with a mailto URI lets only mail apps handle the intent, with the owner's
        // address as recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + teamOwner));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
        }
    }
}
