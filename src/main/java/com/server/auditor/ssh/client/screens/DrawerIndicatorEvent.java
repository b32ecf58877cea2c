/*
 * Event holding the single enabled flag for the drawer indicator.
 */
package com.server.auditor.ssh.client.screens;

/**
 * Posted by screens that lock (false) or unlock (true) the navigation drawer.
 */
public class DrawerIndicatorEvent {
    public final boolean enabled;

    public DrawerIndicatorEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
