/*
 * Passes each price value to the price fragment's formatter, using "4.99" when the value is null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class PremiumPriceObserver implements Observer<String> {
    final PremiumPricePlanFragment fragment;

    PremiumPriceObserver(PremiumPricePlanFragment premiumPricePlanFragment) {
        this.fragment = premiumPricePlanFragment;
    }

    @Override
    public final void onChanged(String str) {
        // Goes through the static setPrice because formatPrice is private.
        PremiumPricePlanFragment.setPrice(this.fragment, str != null ? str : "4.99");
    }
}
