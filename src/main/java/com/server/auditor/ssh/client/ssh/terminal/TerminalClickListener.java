/*
 * Routes a plain view click to the same terminal tap handler that the gesture path uses.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.view.View;

class TerminalClickListener implements View.OnClickListener {

    final TerminalActivity activity;

    TerminalClickListener(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tap handler returns a boolean, but a click listener has no way to pass it on, so it
        // is ignored.
        activity.onTerminalTapped();
    }
}
