/*
 * Carries the reason the subscription was not restored. The message is stored as given, null
 * included.
 */
package com.server.auditor.ssh.client.synchronization;

/**
 * Event bus message: the subscription could not be restored; the message tells why.
 */
public class SubscriptionNotRestoredEvent {
    private final String mMessage;

    public SubscriptionNotRestoredEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
