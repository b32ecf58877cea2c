package com.server.auditor.ssh.client.lock.events;

/**
 * Posted when an activity of the app becomes visible.
 */
public class AppForegroundEvent {
}
