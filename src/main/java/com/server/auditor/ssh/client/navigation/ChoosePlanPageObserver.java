/*
 * Reacts to page-index updates from the plan view model by stepping the pager back. It moves one
 * page left, jumps to page 1 from the first page when the view model's premium-first flag is set,
 * and otherwise closes the hosting activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class ChoosePlanPageObserver implements Observer<Integer> {

    final ChoosePlanFragment fragment;

    public final void onChanged(Integer num) {
        // A null value is ignored. Beyond that, the emitted number is never read; only the
        // fragment's current page decides the step.
        if (num != null) {
            // For example, a current page of 2 moves the pager to page 1.
            if (this.fragment.getCurrentPage() > 0) {
                ViewPager view_pager = (ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(view_pager, "view_pager");
                view_pager.setCurrentItem(this.fragment.getCurrentPage() - 1);
            } else if (this.fragment.getViewModel().isPremiumFirst()) {
                ViewPager view_pager2 = (ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(view_pager2, "view_pager");
                view_pager2.setCurrentItem(1);
            } else {
                // getActivity returns null once the fragment is detached, so the finish is skipped
                // in that case.
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    ChoosePlanPageObserver(ChoosePlanFragment choosePlanFragment) {
        this.fragment = choosePlanFragment;
    }
}
