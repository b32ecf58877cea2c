/*
 * Runnable posted to the prompt field that announces it to accessibility services by firing a
 * view-focused event and then a window-state-changed event on that field.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

class AccessibilityFocusRunnable implements Runnable {
    final TwoFactorFlow flow;
    final EditText editText;

    AccessibilityFocusRunnable(TwoFactorFlow flow, EditText editText) {
        this.flow = flow;
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        editText.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }
}
