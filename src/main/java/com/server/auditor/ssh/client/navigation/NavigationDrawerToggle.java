/*
 * Drawer toggle tied to the navigation activity. Opening the drawer refreshes the badges, hides
 * the keyboard and records the open time. Closing it bumps a counter in the drawer view model and
 * opens the pending fragment if it differs from the current one.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final SshNavigationDrawerActivity activity;

    NavigationDrawerToggle(SshNavigationDrawerActivity activity, Activity activity2, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity2, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
    }

    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        MutableLiveData<Integer> counterLiveData = activity.drawerViewModel.getCounterLiveData();
        // An unset counter starts at 0 rather than 1, so the first close sets 0 and the second
        // sets 1.
        if (counterLiveData.getValue() == null) {
            counterLiveData.setValue(0);
        } else {
            counterLiveData.setValue(counterLiveData.getValue() + 1);
        }
        // currentFragment must be non-null whenever a pending fragment is set, because equals is
        // called on it.
        if (activity.pendingFragment!= null && !activity.currentFragment.equals(activity.pendingFragment)) {
            activity.fragmentNavigator.openFragment(activity.pendingFragment);
        }
    }

    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        activity.updateNavBadges();
        activity.hideKeyboard();
        // Marks when the drawer was last opened, in wall-clock milliseconds.
        activity.pendingTimestamp = System.currentTimeMillis();
    }
}
