/*
 * Holds a session id and its Connection, fixed in the constructor and read back by the getters.
 * Neither value is checked, so a null connection is passed on as is.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Posted when the terminal screen shows another session.
 */
public class SessionSwitchEvent {
    private final int mSessionId;
    private final Connection mConnection;

    public SessionSwitchEvent(int sessionId, Connection connection) {
        mSessionId = sessionId;
        mConnection = connection;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public Connection getConnection() {
        return mConnection;
    }
}
