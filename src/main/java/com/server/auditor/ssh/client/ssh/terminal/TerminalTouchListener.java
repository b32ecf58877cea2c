/*
 * Forwards every touch on the terminal view to a shared gesture detector. Single taps then reach
 * the tap handler set up on that detector.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import androidx.core.view.GestureDetectorCompat;

import android.view.MotionEvent;
import android.view.View;

class TerminalTouchListener implements View.OnTouchListener {

    final TerminalActivity activity;
    final GestureDetectorCompat gestureDetector;

    TerminalTouchListener(TerminalActivity activity, GestureDetectorCompat gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result says whether the event was consumed. When it returns false, the
        // view's own touch handling still runs.
        return gestureDetector.onTouchEvent(event);
    }

}
