/*
 * Handles a purchase click on the trial-expired screen: with billing ready, nothing owned and a
 * monthly price known, it starts a monthly purchase; otherwise, if a purchase token exists, it
 * reports the subscription as already bought and shows the restore layout.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

final class SubscriptionPurchasedClickListener implements View.OnClickListener {
    final TorsanoTrialExpiredFragment fragment;

    SubscriptionPurchasedClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        BillingHelper billingHelper = this.fragment.getBillingHelper();
        if (billingHelper != null) {
            // Without an existing purchase, start the monthly subscription when it is available.
            if (billingHelper.isServiceReady()) {
                CharSequence b = billingHelper.getPurchaseToken();
                // A null or empty token counts as no purchase; b is then reused for the monthly
                // price text.
                if (b == null || b.length() == 0) {
                    b = billingHelper.getFormattedPrice("monthly");
                    if (b != null && b.length() != 0) {
                        // The product id is recorded on the view model before the purchase flow
                        // starts, and the return skips the already-purchased branch.
                        this.fragment.getViewModel().setProductId("monthly");
                        billingHelper.purchase("monthly");
                        return;
                    }
                }
            }
            // Reached when billing is not ready, a token exists or no monthly price is known; with
            // no token this path does nothing.
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                SnackbarUtils.make(this.fragment.getActivity(), (ConstraintLayout) this.fragment.requireView().findViewById(ViewIds.bottom_sheet_container), R.string.subscription_purchased_already, 0).show();
                this.fragment.setPremiumActive(true);
                this.fragment.showRestorePlanLayout();
            }
        }
    }
}
