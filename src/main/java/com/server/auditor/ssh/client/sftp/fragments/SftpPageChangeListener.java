/*
 * Closes the host picker on both SFTP panes whenever the ViewPager's scroll state changes; the
 * other page callbacks do nothing.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import androidx.viewpager.widget.ViewPager;

class SftpPageChangeListener implements ViewPager.OnPageChangeListener {
    final SftpFragment fragment;

    SftpPageChangeListener(SftpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Either pane may still be null, so each one is checked on its own before its picker is
        // closed.
        if (fragment.firstFragment != null) {
            fragment.firstFragment.hideHostPicker();
        }

        if (fragment.secondFragment != null) {
            fragment.secondFragment.hideHostPicker();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
