/*
 * Watches a price LiveData. For each non-null price, it relabels the fragment's monthly button
 * with the view model's current title followed directly by the price.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class ChoosePlanMonthlyPriceObserver implements Observer<String> {
    final ChoosePlanFragment fragment;

    ChoosePlanMonthlyPriceObserver(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }

    @Override
    public final void onChanged(String price) {
        if (price != null) {
            // Title and price are joined with no separator. A null title becomes the text "null"
            // through string concatenation.
            fragment.setupMonthlyButton((String) fragment.getViewModel().getTitleLiveData().getValue() + price);
        }
    }
}
