/*
 * Fills the monthly billing footer whenever a non-null string arrives. It formats a string
 * resource with two arguments: the view model's current title and the received value.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

final class MonthlyFooterObserver implements Observer<String> {
    final ChoosePlanFragment fragment;

    MonthlyFooterObserver(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }

    @Override
    public final void onChanged(String str) {
        if (str != null) {
            // requireView throws when the fragment has no view, so values must only arrive while
            // the view exists. Observing with the view lifecycle owner gives that guarantee.
            AppCompatTextView appCompatTextView = (AppCompatTextView) this.fragment.requireView().findViewById(ViewIds.bill_monthly_footer);
            ChoosePlanFragment choosePlanFragment = this.fragment;
            // The title is read from its LiveData at the moment this value arrives. A later title
            // change does not refresh the footer until a new value comes in.
            appCompatTextView.setText(choosePlanFragment.getString(R.string.choose_plans_yearly_footer, choosePlanFragment.getViewModel().getTitleLiveData().getValue(), str));
        }
    }
}
