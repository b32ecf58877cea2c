package com.server.auditor.ssh.client.sessions.events;

/**
 * Posted on the event bus whenever sessions are opened or closed.
 */
public class ConnectionsChangedEvent {
}
