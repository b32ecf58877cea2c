/*
 * Shows the view model's title value as the currency sign, using "$" when the value is null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.ViewIds;

final class CurrencySignObserver implements Observer<String> {
    final PremiumPricePlanFragment fragment;

    CurrencySignObserver(PremiumPricePlanFragment premiumPricePlanFragment) {
        this.fragment = premiumPricePlanFragment;
    }

    @Override
    public final void onChanged(String str) {
        // The lookup goes through the fragment's view cache and needs its view to exist when a
        // value arrives.
        AppCompatTextView appCompatTextView = (AppCompatTextView) this.fragment._$_findCachedViewById(ViewIds.currency_sign);
        if (str == null) {
            str = "$";
        }
        appCompatTextView.setText(str);
    }
}
