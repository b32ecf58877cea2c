/*
 * Handles deleting and activating hosts. A single id loads that host and passes it to the subclass
 * through applyHostSelection. An array of ids deletes each host through HostUpdater, reports
 * completion with null, and starts a full sync. connectOrDisconnect either reports the host id,
 * disconnects a stale terminal session for that host, or opens its last active session, and then
 * calls Finishable.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.content.Context;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

public abstract class HostDeleteCallback implements DeleteCallback {

    private final ConnectionCallback connectionHandler;
    private final Finishable callback;
    private final HostUpdater sessionCloser;
    private HostsDBAdapter hostsAdapter;
    private Context context;

    public HostDeleteCallback(Context context, Finishable callback,
                              HostUpdater sessionCloser,
                              ConnectionCallback connectionHandler,
                              HostsDBAdapter hostsAdapter) {
        this.context = context;
        this.callback = callback;
        this.sessionCloser = sessionCloser;
        this.connectionHandler = connectionHandler;
        this.hostsAdapter = hostsAdapter;
    }

    @Override
    public void delete(long id) {
        // The host is fetched by id and passed on together with that id, without any null check
        // here.
        Host host = hostsAdapter.getApplicationModel(id);
        applyHostSelection(id, host);
    }

    /**
     * Ids of -1 are skipped.
     */
    @Override
    public void delete(long[] hostIds) {
        for (long i : hostIds) {
            if (i != -1) {
                sessionCloser.deleteHost(i);
            }
        }

        // Completion is reported with null before the full sync starts.
        callback.onFinished(null);
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    public abstract void applyHostSelection(long hostId, Host host);

    public void connectOrDisconnect(Connection connection, long hostId) {
        // A null connection causes no session action; only the host id is passed back.
        if (connection == null) {
            callback.onFinished(hostId);
        } else {
            Long disconnectSessionId = null;
            // Only Host connections are checked for stale sessions. Any other Connection always
            // opens a session.
            if (connection instanceof Host) {
                disconnectSessionId = findActiveHostSession((Host) connection);
            }

            if (disconnectSessionId != null) {
                SessionManager.getInstance().disconnectTerminalSession(disconnectSessionId.intValue(), true);
            } else {
                TerminalConnectionManager.openLastActiveTerminalSession(context, connection);
            }
            // Called with null after either the disconnect or the open.
            callback.onFinished(null);
        }
    }

    // Returns the id of the last session of this host whose connection is missing or no longer connected
    private Long findActiveHostSession(Host host) {
        Long disconnectSessionId = null;
        for (ActiveConnection conn : SessionManager.getInstance().getActiveTerminalConnection()) {
            // Connections with no host id are skipped.
            if (conn.getHostId() != null && conn.getHostId().equals(host.getId())) {
                TerminalConnectionHolder holder = SessionManager.getInstance()
                        .getTerminalConnectionHolder((int) conn.getId());
                // A missing holder, or a session that exists and is connected, does not count.
                // Because later matches overwrite earlier ones, the last stale session in the list
                // wins.
                if (holder != null && (holder.getSession() == null || !holder.getSession().isConnected())) {
                    disconnectSessionId = conn.getId();
                }
            }
        }
        return disconnectSessionId;
    }

    public void handleConnectionSelected(Connection connection) {
        // Forwards the selected connection unchanged to the ConnectionCallback given in the
        // constructor.
        connectionHandler.onConnectionSelected(connection);
    }

    /**
     * Called when an action finishes, with a host id only when connectOrDisconnect received a null
     * connection, and null in every other case.
     */
    public interface Finishable {
        void onFinished(Long hostId);
    }
}
