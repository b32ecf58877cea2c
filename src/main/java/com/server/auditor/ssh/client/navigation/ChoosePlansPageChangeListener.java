/*
 * Tracks the plan pager's movement for the fragment. While scrolling, it tells the fragment which
 * page is nearest. The first time the last page is selected, it marks the fragment as subscribed,
 * logs the position and page count, and reports the page view to session analytics.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class ChoosePlansPageChangeListener implements ViewPager.OnPageChangeListener {

    final ChoosePlanFragment.PlanPagerAdapter adapter;
    final ChoosePlanFragment fragment;

    ChoosePlansPageChangeListener(ChoosePlanFragment.PlanPagerAdapter adapter2, ChoosePlanFragment choosePlanFragment) {
        this.adapter = adapter2;
        this.fragment = choosePlanFragment;
    }

    public void onPageScrollStateChanged(int i) {
    }

    /**
     * With i=2 and f=0.6 the sum 3.1 truncates to page 3, while f=0.4 gives 2.9 and page 2.
     */
    public void onPageScrolled(int i, float f, int i2) {
        // Rounds the scroll offset to the nearest page.
        this.fragment.selectPage((int) (((float) i) + f + 0.5f));
    }

    public void onPageSelected(int i) {
        ChoosePlanFragment.PlanPagerAdapter adapter2 = this.adapter;
        // The subscribed flag, set just below, stops this block from running again when the last
        // page is reselected.
        if (i == adapter2.getCount() - 1 && !this.fragment.isSubscribed()) {
            this.fragment.setSubscribed(true);
            Object[] objArr = new Object[2];
            objArr[0] = Integer.valueOf(i);
            ViewPager view_pager = (ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager);
            Intrinsics.checkExpressionValueIsNotNull(view_pager, "view_pager");
            PagerAdapter adapter3 = view_pager.getAdapter();
            // If the pager has no adapter, this throws a NullPointerException instead of logging.
            if (adapter3 != null) {
                Intrinsics.checkExpressionValueIsNotNull(adapter3, "view_pager.adapter!!");
                objArr[1] = Integer.valueOf(adapter3.getCount());
                // The arguments are the selected position and the pager adapter's count.
                Timber.d("--- onPageSelected: %s count: %s", objArr);
                ActiveSessions.getInstance().notifyPageShown();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
