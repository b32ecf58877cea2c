/*
 * Builds the yearly button label from the current title followed by each non-null price.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Observer;

final class YearlyPriceObserver implements Observer<String> {
    final TorsanoTrialExpiredFragment fragment;

    YearlyPriceObserver(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onChanged(String str) {
        if (str != null) {
            TorsanoTrialExpiredFragment torsanoTrialExpiredFragment = this.fragment;
            // Plain concatenation with no separator: title "$" and price "49.99" give "$49.99".
            // Null prices are ignored.
            torsanoTrialExpiredFragment.setupYearlyButton((String) torsanoTrialExpiredFragment.getViewModel().getTitleLiveData().getValue() + str);
        }
    }
}
