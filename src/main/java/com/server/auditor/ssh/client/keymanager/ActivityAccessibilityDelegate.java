/*
 * Accessibility delegate bound to a SshKeyManagerChangeActivity; setting it on a view replaces the
 * base delegate's event setup with the empty override below.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class ActivityAccessibilityDelegate extends View.AccessibilityDelegate {

    final SshKeyManagerChangeActivity activity;

    ActivityAccessibilityDelegate(SshKeyManagerChangeActivity activity) {
        this.activity = activity;
    }

    // Skips the default event initialization
    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    }
}
