/*
 * Keeps the end-side sessions drawer and the current terminal page in step. While the drawer is
 * dragged, popups are dismissed and terminal long-press is turned off. Closing the drawer turns
 * long-press back on and clears the activity's isDrawerClosing flag. Opening it unlocks the
 * drawer, notifies the sessions drawer and refreshes it.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valmenex.terminal.view.TerminalView;

class DrawerStateListener implements DrawerLayout.DrawerListener {
    final TerminalActivity activity;

    DrawerStateListener(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        activity.sessionsDrawer.onOpened();
        activity.sessionsDrawer.refresh();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The page and its view may each be null; each is checked before long-press is restored,
        // and the flags are reset regardless.
        TerminalPage fragment = activity.fragmentAdapter.getTerminalFragment(activity.viewPager.getCurrentItem());
        TerminalView terminalView = null;
        if (fragment != null)
            terminalView = fragment.getTerminalView();
        if (terminalView != null)
            terminalView.setIsLongPressGranted(true);
        activity.isDrawerClosing = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // While the drawer is open, a drag or settle is passed on to the sessions drawer. If its
        // content can still scroll up and no close is in progress, the drawer is opened again so
        // it stays open.
        if (activity.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            if ( (newState == DrawerLayout.STATE_DRAGGING) || (newState == DrawerLayout.STATE_SETTLING) )
                activity.sessionsDrawer.onDrag();

            if (activity.sessionsDrawer.canScroll(-1) && !activity.isDrawerClosing)
                activity.drawerLayout.openDrawer(GravityCompat.END);
        }
        // Every drag start dismisses popups and disables long-press on the current page;
        // onDrawerClosed is where long-press is granted again.
        if (newState == DrawerLayout.STATE_DRAGGING) {
            activity.dismissPopups(true);
            TerminalPage fragment = activity.fragmentAdapter.getTerminalFragment(activity.viewPager.getCurrentItem());
            TerminalView terminalView = null;
            if (fragment != null)
                terminalView = fragment.getTerminalView();
            if (terminalView != null)
                terminalView.setIsLongPressGranted(false);
        }
    }
}
