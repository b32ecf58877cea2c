/*
 * Advances the trial-expired screen's page index by one on each click, for example from 2 to 3.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

final class CounterClickListener2 implements View.OnClickListener {
    final TorsanoTrialExpiredFragment fragment;

    CounterClickListener2(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onClick(View view) {
        MutableLiveData pageIndexLiveData = this.fragment.getViewModel().getPageIndexLiveData();
        Integer num = (Integer) pageIndexLiveData.getValue();
        if (num != null) {
            pageIndexLiveData.setValue(Integer.valueOf(num.intValue() + 1));
        } else {
            // With no value yet the counter starts at 0 rather than 1, so the first click on an
            // unset index yields page 0.
            pageIndexLiveData.setValue(Integer.valueOf(0));
        }
    }
}
