/*
 * Watches a price LiveData. For each non-null price, it relabels the fragment's yearly button with
 * the view model's current title followed directly by the price.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class ChoosePlanYearlyPriceObserver implements Observer<String> {
    final ChoosePlanFragment fragment;

    ChoosePlanYearlyPriceObserver(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }

    @Override
    public final void onChanged(String price) {
        if (price != null) {
            // Title and price are joined with no separator. A null title becomes the text "null"
            // through string concatenation.
            fragment.setupYearlyButton((String) fragment.getViewModel().getTitleLiveData().getValue() + price);
        }
    }
}
