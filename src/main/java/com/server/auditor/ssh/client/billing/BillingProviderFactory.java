/*
 * Supplies BillingHelper's backend, which is always a new SubscriptionManager built from the given
 * activity.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;

public final class BillingProviderFactory {
    public static BillingController create(Activity activity) {
        //invoke google billing
        return new SubscriptionManager(activity);
    }
}
