/*
 * Click handler for the toolbar's navigation button: it pops one fragment when the back stack has
 * any, and otherwise toggles the start-side drawer.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.core.view.GravityCompat;

class NavigationButtonClickListener implements View.OnClickListener {
    final SshNavigationDrawerActivity activity;

    NavigationButtonClickListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (activity.drawerLayout != null) {
            if (!activity.drawerLayout.isDrawerOpen((int) GravityCompat.START)) {
                activity.drawerLayout.openDrawer((int) GravityCompat.START);
            } else {
                activity.drawerLayout.closeDrawer((int) GravityCompat.START);
            }
        }
    }
}
