/*
 * Opens the account billing page in whatever app handles VIEW intents, with the user's email added
 * as a query parameter, when the bound view in TeamSubscriptionExpiredActivity is clicked.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;

final class BillingLinkClickListener implements View.OnClickListener {

    final String email;
    final TeamSubscriptionExpiredActivity activity;

    public final void onClick(View v) {
        final String url = "https://account.vendor.example/billing" + "?email=" + email;
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // A device with no app for the intent throws ActivityNotFoundException here; it is logged
        // to Crashlytics so the click does nothing instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
        }
    }

    BillingLinkClickListener(TeamSubscriptionExpiredActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

}
