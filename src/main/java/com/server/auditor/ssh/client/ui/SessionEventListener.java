/*
 * Callback for session lifecycle events: connected, failed to connect with a state code, and
 * disconnected.
 */
package com.server.auditor.ssh.client.ui;

import terminal.session.events.SessionBase;

public interface SessionEventListener {
    void onSessionConnected(SessionBase session);
    void onSessionConnectFailed(int stateCode);
    void onSessionDisconnected(SessionBase session);
}
