/*
 * Ties the plan pager to TorsanoTrialExpiredFragment. While scrolling, the fragment's selected
 * page follows the nearest page. The first arrival at the last page sets the fragment's
 * price-loaded flag and records one analytics event.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import timber.log.Timber;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final TorsanoTrialExpiredFragment.PlanPagerAdapter companion;
    final TorsanoTrialExpiredFragment fragment;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    PageChangeListener(TorsanoTrialExpiredFragment.PlanPagerAdapter planPagerAdapter, TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        this.companion = planPagerAdapter;
        this.fragment = torsanoTrialExpiredFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Adding 0.5 before truncating rounds to the nearest page: position 1 with offset 0.6
        // gives 2, and with offset 0.4 gives 1.
        this.fragment.selectPage((int) (((float) position) + positionOffset + 0.5f));
    }

    @Override
    public void onPageSelected(int position) {
        // Because the flag is set to true here, tracking fires only the first time the last page
        // is selected while the flag stays set.
        if (position == this.companion.getCount() - 1 && !this.fragment.isPriceLoaded()) {
            this.fragment.setPriceLoaded(true);
            Timber.d("--- onPageSelected: %s count: %s", new Object[]{Integer.valueOf(position), Integer.valueOf(((ChoosePlansViewPager) this.fragment.requireView().findViewById(ViewIds.view_pager)).getAdapter().getCount())});
            ActiveSessions.getInstance().trackPlanPageSelected();
        }
    }
}
