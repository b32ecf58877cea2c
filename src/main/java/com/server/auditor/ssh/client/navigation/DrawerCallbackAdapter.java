/*
 * Wraps the drawer activity's fragment callbacks as a history-callback listener; the delegate is
 * set once and cannot be replaced.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.screens.history.HistoryCallback;

public final class DrawerCallbackAdapter implements HistoryCallback.Listener {
    private final SshNavigationDrawerActivity.FragmentCallbacks delegate;

    public DrawerCallbackAdapter(SshNavigationDrawerActivity.FragmentCallbacks fragmentCallbacks) {
        this.delegate = fragmentCallbacks;
    }
}
