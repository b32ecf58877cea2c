package com.server.auditor.ssh.client.synchronization;

/**
 * Event bus message: the account header of the navigation drawer should be drawn again.
 */
public class ResetHeaderAfterLogoutEvent {
}
