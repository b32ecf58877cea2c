/*
 * Immutable event naming the session type and id of a closed session, read through its public
 * final fields.
 */
package com.server.auditor.ssh.client.sessions.events;

import app.terminal.core.session.base.type.SessionType;

/**
 * Posted on the app's event bus when a session has closed; connectionId is the session's id.
 */
public class SessionClosedEvent {
    public final SessionType sessionType;
    public final long connectionId;

    public SessionClosedEvent(SessionType sessionType, long connectionId) {
        this.sessionType = sessionType;
        this.connectionId = connectionId;
    }
}
