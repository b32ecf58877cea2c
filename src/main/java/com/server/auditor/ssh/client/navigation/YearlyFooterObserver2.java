/*
 * Fills the yearly footer text from each non-null price value, pairing it with the view model's
 * title.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

final class YearlyFooterObserver2 implements Observer<String> {
    final TorsanoTrialExpiredFragment fragment;

    YearlyFooterObserver2(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onChanged(String str) {
        if (str != null) {
            // requireView throws if the fragment has no view; the title is read now, so a later
            // title change does not redo this text.
            TextView textView = (AppCompatTextView) this.fragment.requireView().findViewById(ViewIds.bill_yearly_footer);
            TorsanoTrialExpiredFragment torsanoTrialExpiredFragment = this.fragment;
            textView.setText(torsanoTrialExpiredFragment.getString(R.string.choose_plans_yearly_footer, torsanoTrialExpiredFragment.getViewModel().getTitleLiveData().getValue(), str));
        }
    }
}
