/*
 * Deferred step of a quick-connect. When run, it looks up the terminal session at the stored index
 * in the SessionManager singleton. It then posts a SessionCreatedEvent of type Terminal on the app
 * event bus, carrying that session, the connection and the index.
 */
package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import app.terminal.core.session.base.type.SessionType;

class ConnectSessionTask implements Runnable {
    final TerminalConnectionListener listener;
    final Connection connection;
    final int sessionIndex;

    ConnectSessionTask(TerminalConnectionListener listener, Connection connection, int sessionIndex) {
        this.listener = listener;
        this.connection = connection;
        this.sessionIndex = sessionIndex;
    }

    @Override
    public void run() {
        // The session is fetched when the task runs, not when it is built, so the event carries
        // whatever the manager holds at the moment the delayed task fires.
        EventBusProvider.getBus().post(
                new SessionCreatedEvent(SessionType.Terminal, connection,
                        SessionManager.getInstance().getTerminalSession(sessionIndex), sessionIndex));
    }
}
