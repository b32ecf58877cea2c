/*
 * Carries out session actions for connections. It disconnects one or several terminal sessions
 * through the session manager, starts or opens terminal sessions, and relays connection events to
 * the listener passed in. Each delete or start posts a ConnectionsChangedEvent on the shared event
 * bus after the session change, so subscribers see the new set of sessions.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.content.Context;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.sessions.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.EventBusProvider;

public class ConnectionSessionActions implements DeleteCallback {

    private final ConnectionCallback listener;
    private final Context context;

    public ConnectionSessionActions(Context ctx, ConnectionCallback listener) {
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * Session ids are narrowed from long to int, as the session manager takes int ids.
     */
    private void disconnectSession(long deleteSessionId) {
        SessionManager.getInstance().disconnectTerminalSession((int) deleteSessionId, true);
    }

    /**
     * Deleting a single id disconnects that session and posts the change event.
     */
    @Override
    public void delete(long deleteSessionId) {
        disconnectSession(deleteSessionId);
        EventBusProvider.getBus().post(new ConnectionsChangedEvent());
    }

    public void startSession(Connection connection) {
        TerminalConnectionManager.startTerminalSession(context, connection);
        EventBusProvider.getBus().post(new ConnectionsChangedEvent());
    }

    @Override
    public void delete(long[] sessionIds) {
        // Every id is disconnected first and a single event is posted afterwards; an empty array
        // still posts one event.
        for (long id : sessionIds) {
            disconnectSession(id);
        }
        EventBusProvider.getBus().post(new ConnectionsChangedEvent());
    }

    public void onConnectionDeleted(Connection connection) {
        listener.onConnectionSelected(connection);
    }

    public void openSession(Connection connection, long activeSessionId) {
        TerminalConnectionManager.openActiveTerminalSession(context, (int) activeSessionId);
    }

    public void onConnectionSelected(Connection connection) {
        listener.onConnectionDeleted(connection);
    }

}
