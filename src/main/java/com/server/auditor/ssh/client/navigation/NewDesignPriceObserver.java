/*
 * Forwards each price value to the new-design fragment's formatter through its static setPrice,
 * substituting "4.99" for null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class NewDesignPriceObserver implements Observer<String> {
    final PremiumPricePlanNewDesignFragment fragment;

    NewDesignPriceObserver(PremiumPricePlanNewDesignFragment premiumPricePlanNewDesignFragment) {
        this.fragment = premiumPricePlanNewDesignFragment;
    }

    @Override
    public final void onChanged(String str) {
        PremiumPricePlanNewDesignFragment.setPrice(this.fragment, str != null ? str : "4.99");
    }
}
