/*
 * Forwards each page selection of a ViewPager to its owning ViewPagerHostPickerFragment, which
 * then lets only that page add to the options menu. Scroll events are ignored.
 */
package com.server.auditor.ssh.client.hostpicker;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ViewPagerHostPickerFragment owner;

    PageChangeListener(ViewPagerHostPickerFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // noop
    }

    @Override
    public void onPageSelected(int position) {
        owner.selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // noop
    }
}
