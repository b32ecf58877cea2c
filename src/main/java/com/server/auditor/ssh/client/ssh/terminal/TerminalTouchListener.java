package com.server.auditor.ssh.client.ssh.terminal;

import a.g.h.c_2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Routes every touch to the gesture detector, so the touch is consumed only when the detector
 * handles it.
 */
class TerminalTouchListener implements View.OnTouchListener {

    final TerminalActivity activity;
    final c_2 gestureDetector;

    TerminalTouchListener(TerminalActivity activity, c_2 gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.a(event);
    }

}
