/*
 * Handles the subscribe button on the trial-expired screen: it shows a notice when no purchase
 * exists, restores purchases when the current subscription maps to the default plan type, and
 * otherwise buys the plan period derived from the current subscription SKU.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

import kotlin.jvm.internal.Intrinsics;

final class SubscribeClickListener implements View.OnClickListener {
    final TorsanoTrialExpiredFragment fragment;

    SubscribeClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        BillingHelper billingHelper = this.fragment.getBillingHelper();
        // Without a billing helper the click does nothing.
        if (billingHelper != null) {
            String purchaseToken = billingHelper.getPurchaseToken();
            String sku = billingHelper.getSubscriptionSku();
            TorsanoTrialExpiredFragment torsanoTrialExpiredFragment = this.fragment;
            String periodForSku = torsanoTrialExpiredFragment.prepareMonthlyPeriod(sku);
            if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(sku)) {
                View rootView = this.fragment.getView();
                if (rootView != null) {
                    // The notice is shown only when the fragment still has a view.
                    SnackbarUtils.make(this.fragment.getActivity(), rootView, R.string.no_subscription_found_snackbar, -1).show();
                }
            } else if (Intrinsics.areEqual((Object) periodForSku, (Object) this.fragment.getDefaultPlanType())) {
                // Matching the default plan type restores the existing purchase rather than buying
                // it again; areEqual compares null-safely.
                billingHelper.restorePurchases();
            } else {
                billingHelper.purchase(periodForSku);
            }
        }
    }
}
