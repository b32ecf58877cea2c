/*
 * Single-method callback through which a screen requests quick connect.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/**
 * Opens the quick-connect screen; the view, when given, is the shared element of the transition.
 */
public interface QuickConnectListener {
    void onQuickConnect(View view);
}
