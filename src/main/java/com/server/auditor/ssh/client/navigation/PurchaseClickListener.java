/*
 * Handles the purchase button when a billing helper exists. It reads the purchase token and the
 * subscription SKU, maps the SKU to a period through the fragment, and then restores purchases,
 * starts a purchase for that period, or shows a snackbar.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

import kotlin.jvm.internal.Intrinsics;

final class PurchaseClickListener implements View.OnClickListener {
    final ChoosePlanFragment fragment;

    @Override
    public final void onClick(View view) {
        BillingHelper billingHelper = fragment.getBillingHelper();
        // With no billing helper, the click is ignored silently.
        if (billingHelper != null) {
            String currentSku = billingHelper.getPurchaseToken();
            String sku = billingHelper.getSubscriptionSku();
            String periodForSku = fragment.skuToPeriod(sku);
            // Both the token and the SKU must be non-empty; TextUtils.isEmpty treats null as
            // empty. If either is missing, the user sees the no-subscription snackbar.
            if (!TextUtils.isEmpty(currentSku) && !TextUtils.isEmpty(sku)) {
                // When the SKU's period equals the fragment's default period, purchases are
                // restored. Any other period starts a purchase for that period.
                if (Intrinsics.areEqual(periodForSku, fragment.getDefaultPeriod())) {
                    billingHelper.restorePurchases();
                } else {
                    billingHelper.purchase(periodForSku);
                }
            } else {
                View fragmentView = fragment.getView();
                // The snackbar needs the fragment's view. If the view is gone, nothing is shown.
                if (fragmentView != null) {
                    SnackbarUtils.make(fragment.getActivity(), fragmentView, R.string.no_subscription_found_snackbar, -1).show();
                }
            }
        }
    }

    PurchaseClickListener(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }
}
