/*
 * Keeps the new-design currency sign at half the price text's size, recomputing it after every
 * change to the price view.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.ViewIds;

public final class NewDesignPriceTextWatcher implements TextWatcher {
    final PremiumPricePlanNewDesignFragment fragment;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Holds the fragment so both views are found through its view cache.
     */
    NewDesignPriceTextWatcher(PremiumPricePlanNewDesignFragment premiumPricePlanNewDesignFragment) {
        this.fragment = premiumPricePlanNewDesignFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) this.fragment._$_findCachedViewById(ViewIds.currency_sign);
        TextView textView = (AppCompatTextView) this.fragment._$_findCachedViewById(ViewIds.premium_adv_price);
        // Example: a price text size of 48 gives a sign of 24. The price's text size, not its new
        // content, drives the result.
        appCompatTextView.setTextSize(0, textView.getTextSize() / 2.0f);
    }
}
