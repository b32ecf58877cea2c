/*
 * Turns a single-tap-up gesture on the terminal into a call to the activity's tap handler.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.view.MotionEvent;

import com.server.auditor.ssh.client.ssh.terminal.sidepanel.GestureListenerAdapter;

class TapGestureListener extends GestureListenerAdapter {

    final TerminalActivity activity;

    TapGestureListener(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The handler's return value goes back to the gesture detector as the consumed flag.
        return activity.onTerminalTapped();
    }
}
