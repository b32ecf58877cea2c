package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the subscribe button.
 */
final class SubscribeClickListener implements View.OnClickListener {
    final TorsanoTrialExpiredFragment fragment;

    SubscribeClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        BillingHelper billingHelper = TorsanoTrialExpiredFragment.getBillingHelper(this.fragment);
        // Does nothing until a billing helper is available.
        if (billingHelper != null) {
            String purchaseToken = billingHelper.getPurchaseToken();
            String sku = billingHelper.getSku();
            TorsanoTrialExpiredFragment torsanoTrialExpiredFragment = this.fragment;
            String periodForSku = TorsanoTrialExpiredFragment.getPeriodForSku(torsanoTrialExpiredFragment, sku);
            // With no purchase token or no SKU, a short snackbar is shown instead of starting a
            // purchase. The -1 length is Snackbar.LENGTH_SHORT.
            if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(sku)) {
                View rootView = this.fragment.R();
                if (rootView != null) {
                    SnackbarUtils.makeSnackbar(this.fragment.p(), rootView, R.string.no_subscription_found_snackbar, -1).n();
                }
            } else if (Intrinsics.areEqual((Object) periodForSku, (Object) TorsanoTrialExpiredFragment.getDefaultPlanType(this.fragment))) {
                billingHelper.manageSubscription();
            } else {
                billingHelper.purchase(periodForSku);
            }
        }
    }
}
