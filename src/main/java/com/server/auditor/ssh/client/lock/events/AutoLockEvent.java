package com.server.auditor.ssh.client.lock.events;

/**
 * Posted when the app leaves the foreground; carries how long to wait before locking.
 */
public class AutoLockEvent {
    private final long delay;

    public AutoLockEvent(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
