/*
 * Accessibility service whose only job is to register the fingerprint gesture listener once the
 * service connects. Accessibility events and interrupts are received but ignored.
 */
package com.server.auditor.ssh.client.utils;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

public class FingerprintGesturesService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // The fingerprint gesture controller only exists from API level 26 (Android O), so older
        // devices register nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // new Handler() binds to the looper of the thread calling onServiceConnected. Gesture
            // callbacks are delivered on that thread.
            getFingerprintGestureController().registerFingerprintGestureCallback(
                    new FingerprintGestureListener(this), new Handler());

        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {


    }

    @Override
    public void onInterrupt() {


    }
}
