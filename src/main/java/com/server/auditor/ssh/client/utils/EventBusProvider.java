/*
 * Holds one process-wide EventBus, created when the class loads. Posters and subscribers must both
 * use getBus() to reach each other.
 */
package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusProvider {
    private static EventBus bus = new EventBus();

    public static EventBus getBus() {
        return bus;
    }
}
