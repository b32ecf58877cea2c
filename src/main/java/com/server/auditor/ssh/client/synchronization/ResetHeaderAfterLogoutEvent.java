package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the event bus once a logout has removed the account data, so the account header is
 * shown for no account.
 */
public class ResetHeaderAfterLogoutEvent {
}
