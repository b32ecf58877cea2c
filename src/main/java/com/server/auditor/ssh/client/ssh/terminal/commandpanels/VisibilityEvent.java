/*
 * Event-bus message with one flag: true hides CommandsFragment's bottom switcher, false recomputes
 * it.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

public class VisibilityEvent {

    private boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
