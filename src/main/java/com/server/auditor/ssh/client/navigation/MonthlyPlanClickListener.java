/*
 * Monthly plan button handler: buys the "monthly" product when billing is ready, no purchase token
 * exists and a price is known; otherwise, if a token exists, tells the user and moves the fragment
 * to its restore state.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

final class MonthlyPlanClickListener implements View.OnClickListener {

    final ChoosePlanFragment fragment;

    @Override
    public final void onClick(View view) {
        final BillingHelper billingHelper = fragment.getBillingHelper();
        if (billingHelper != null) {
            // Cases: empty token with a non-empty price starts the purchase; a non-empty token
            // falls to the restore branch below, ready or not; no token with the service not ready
            // or no price does nothing.
            if (billingHelper.isServiceReady()) {
                CharSequence value = billingHelper.getPurchaseToken();
                if (value == null || value.length() == 0) {
                    value = billingHelper.getFormattedPrice("monthly");
                    if (!(value == null || value.length() == 0)) {
                        // The product id is stored on the view model before the purchase starts.
                        fragment.getViewModel().setProductId("monthly");
                        billingHelper.purchase("monthly");
                        return;
                    }
                }
            }
            // Reached also when the service is not ready, so an existing token always leads to the
            // restore state.
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                final ConstraintLayout root = (ConstraintLayout) fragment.requireView().findViewById(ViewIds.bottom_sheet_container);
                SnackbarUtils.make(fragment.getActivity(), root, R.string.subscription_purchased_already, 0).show();
                fragment.setRestoreFlow(true);
                fragment.showRestoreState();
            }
        }
    }

    MonthlyPlanClickListener(ChoosePlanFragment fragment) {
        this.fragment = fragment;
    }

}
