/*
 * Builds the monthly button label from the current title followed by each non-null price.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class MonthlyPriceObserver implements Observer<String> {
    final TorsanoTrialExpiredFragment fragment;

    MonthlyPriceObserver(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onChanged(String str) {
        if (str != null) {
            TorsanoTrialExpiredFragment torsanoTrialExpiredFragment = this.fragment;
            // Plain concatenation with no separator: title "$" and price "4.99" give "$4.99". Null
            // prices are ignored.
            torsanoTrialExpiredFragment.setupMonthlyButton((String) torsanoTrialExpiredFragment.getViewModel().getTitleLiveData().getValue() + str);
        }
    }
}
