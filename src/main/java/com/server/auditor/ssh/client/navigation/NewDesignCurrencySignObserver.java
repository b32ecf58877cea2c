/*
 * Sets the new-design price screen's currency sign from the view model's title, showing "$" when
 * the value is null.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.ViewIds;

final class NewDesignCurrencySignObserver implements Observer<String> {
    final PremiumPricePlanNewDesignFragment fragment;

    NewDesignCurrencySignObserver(PremiumPricePlanNewDesignFragment premiumPricePlanNewDesignFragment) {
        this.fragment = premiumPricePlanNewDesignFragment;
    }

    @Override
    public final void onChanged(String str) {
        // Looked up through the fragment's view cache, so the view must already exist when a value
        // arrives.
        AppCompatTextView appCompatTextView = (AppCompatTextView) this.fragment._$_findCachedViewById(ViewIds.currency_sign);
        if (str == null) {
            str = "$";
        }
        appCompatTextView.setText(str);
    }
}
