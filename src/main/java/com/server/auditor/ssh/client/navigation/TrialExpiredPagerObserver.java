/*
 * Reacts to each non-null page index change by moving the trial-expired pager back one page,
 * jumping to page 1 when already on the first page of a premium-first flow, or finishing the
 * activity otherwise.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;

final class TrialExpiredPagerObserver implements Observer<Integer> {
    final TorsanoTrialExpiredFragment fragment;

    TrialExpiredPagerObserver(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public final void onChanged(Integer num) {
        if (num != null) {
            // Example: current page 2 moves the pager to item 1. Only the fact that a non-null
            // value arrived matters, not the number itself.
            if (this.fragment.getCurrentPage() > 0) {
                ViewPager viewPager = (ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager);
                viewPager.setCurrentItem(this.fragment.getCurrentPage() - 1);
            } else if (this.fragment.getViewModel().isPremiumFirst()) {
                ViewPager viewPager2 = (ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager);
                viewPager2.setCurrentItem(1);
            } else {
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
