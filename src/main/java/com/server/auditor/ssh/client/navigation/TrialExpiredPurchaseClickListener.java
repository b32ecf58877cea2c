/*
 * Handles the purchase button on the trial-expired screen. When the billing service is ready, no
 * purchase token exists and the yearly price text is non-empty, it records yearly as the product
 * id and starts a yearly purchase. Otherwise, if a purchase token exists, it shows an
 * already-purchased snackbar and switches the fragment to its restore layout.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.utils.SnackbarUtils;

final class TrialExpiredPurchaseClickListener implements View.OnClickListener {

    final TorsanoTrialExpiredFragment fragment;

    public final void onClick(View view) {
        BillingHelper billingHelper = this.fragment.getBillingHelper();
        // Without a billing helper, the click does nothing.
        if (billingHelper != null) {
            if (billingHelper.isServiceReady()) {
                CharSequence activeSku = billingHelper.getPurchaseToken();
                boolean skuEmpty = true;
                // Example: with the service ready, an empty token and a price present, the
                // purchase starts and the method returns. If the price is empty it falls through,
                // and since the token is empty nothing happens.
                if (activeSku == null || activeSku.length() == 0) {
                    CharSequence skuForPeriod = billingHelper.getFormattedPrice("yearly");
                    if (skuForPeriod != null && skuForPeriod.length() != 0) {
                        skuEmpty = false;
                    }
                    if (!skuEmpty) {
                        this.fragment.getViewModel().setProductId("yearly");
                        billingHelper.purchase("yearly");
                        return;
                    }
                }
            }
            // This is also reached when the service is not ready, so an existing token still
            // produces the already-purchased notice.
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
                SnackbarUtils.make(this.fragment.getActivity(), (ConstraintLayout) this.fragment.requireView().findViewById(ViewIds.bottom_sheet_container), R.string.subscription_purchased_already, 0).show();
                this.fragment.setPremiumActive(true);
                this.fragment.showRestorePlanLayout();
            }
        }
    }

    TrialExpiredPurchaseClickListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }
}
