/*
 * Binds an activity callback to a TerminalActivity and overrides d with an empty body, so that
 * callback does nothing here.
 */
package com.server.auditor.ssh.client.ssh.terminal;

class TerminalActivityCallbacks extends TerminalActivity.ActivityCallbacks {

    final TerminalActivity activity;

    TerminalActivityCallbacks(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void d(a.n.E state) {
    }
}
