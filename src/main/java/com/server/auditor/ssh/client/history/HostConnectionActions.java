package com.server.auditor.ssh.client.history;

import android.content.Context;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;

/**
 * What the history list does with its entries: delete them, connect again, turn one into a host
 * and open its details.
 */
public class HostConnectionActions {
    /** The screen that shows the history; it is handed to the actions but told nothing here. */
    public interface Listener {
    }

    private final Context context;
    private final ConnectionCallback connectionCallback;
    private final Listener listener;

    public HostConnectionActions(Context context, ConnectionCallback connectionCallback, Listener listener) {
        this.context = context;
        this.connectionCallback = connectionCallback;
        this.listener = listener;
    }

    public void delete(long[] ids) {
        for (long id : ids) {
            AdapterRegistry.getInstance().getLastConnectionDbAdapter().removeItemByLocalId(id);
        }
        EventBusProvider.getBus().post(new HistoryUpdatedEvent());
    }

    public void startSession(UsedHost host) {
        TerminalConnectionManager.startTerminalSession(context, host);
    }

    /** "Add to hosts": the drawer opens a new host filled from this entry. */
    public void connect(UsedHost host) {
        connectionCallback.onConnectionDeleted(host);
    }

    public void updateHost(UsedHost host, long id) {
        connectionCallback.onHostSelected(host);
    }
}
