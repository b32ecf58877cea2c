/*
 * Attached to both password fields. Overriding onInitializeAccessibilityEvent with an empty body
 * and no super call skips the default setup of the events these fields send.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class SuppressEventAccessibilityDelegate extends View.AccessibilityDelegate {

    final ChangePasswordActivity activity;

    SuppressEventAccessibilityDelegate(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        //not required
    }
}
