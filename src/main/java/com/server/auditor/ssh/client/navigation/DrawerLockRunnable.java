/*
 * Runnable that locks the activity's navigation drawer closed when run.
 */
package com.server.auditor.ssh.client.navigation;

class DrawerLockRunnable implements Runnable {
    final SshNavigationDrawerActivity activity;

    DrawerLockRunnable(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the user cannot swipe the drawer
        // open.
        activity.drawerLayout.setDrawerLockMode(1);
    }
}
