package com.server.auditor.ssh.client.synchronization;

/**
 * Event bus message: the server accepted the purchase token and the subscription is active.
 */
public class SubscriptionRestoredEvent {
}
