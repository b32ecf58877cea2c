/*
 * Int constants for the reason a notification is updated; the private constructor keeps the class
 * from being instantiated.
 */
package com.server.auditor.ssh.client.sessions.storage.notifications;

/**
 * Why the session notification is updated.
 */
public final class NotificationType {
    public static final int NOTIFICATION_CONNECTION_OPENED = 0;
    public static final int NOTIFICATION_CONNECTION_CLOSED = 1;

    private NotificationType() {
    }
}
