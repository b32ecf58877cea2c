/*
 * Carries the session type, its connection, the terminal session and an int session id. All four
 * fields are public final, set once by the constructor and read directly by subscribers. The
 * constructor keeps the given references as they are.
 */
package com.server.auditor.ssh.client.ui.events;

import app.terminal.core.session.base.type.SessionType;
import com.server.auditor.ssh.client.models.connections.Connection;
import terminal.session.TerminalSession;

/**
 * Posted on the app's event bus when a session has connected.
 */
public class SessionCreatedEvent {
    public final SessionType sessionType;
    public final Connection connection;
    public final TerminalSession session;
    public final int sessionId;

    public SessionCreatedEvent(SessionType sessionType, Connection connection, TerminalSession session, int sessionId) {
        this.sessionType = sessionType;
        this.connection = connection;
        this.session = session;
        this.sessionId = sessionId;
    }
}
