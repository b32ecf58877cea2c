/*
 * Implements HostConnectionActions for the history list by forwarding each action to the database
 * adapter, the terminal manager or the ConnectionCallback given at construction. Deletions change
 * stored data and then announce it on the event bus. The other actions hand the chosen UsedHost on
 * unchanged.
 */
package com.server.auditor.ssh.client.screens.history;

import android.content.Context;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.history.HistoryUpdatedEvent;
import com.server.auditor.ssh.client.history.HostConnectionActions;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;

/**
 * The main screen's answer to the history list: deletes entries, connects again, turns an entry
 * into a host and opens an entry's details.
 */
public class HistoryCallback implements HostConnectionActions {
    /** The screen that shows the history; it is handed to the callback but told nothing here. */
    public interface Listener {
    }

    private final Context context;
    private final ConnectionCallback connectionCallback;
    private final Listener listener;

    public HistoryCallback(Context context, ConnectionCallback connectionCallback, Listener listener) {
        this.context = context;
        this.connectionCallback = connectionCallback;
        this.listener = listener;
    }

    @Override
    public void delete(long[] ids) {
        // Each id is removed from the last-connection table on its own, and one
        // HistoryUpdatedEvent follows after the loop, so observers reload once per batch; an empty
        // array still posts the event.
        for (long id : ids) {
            AdapterRegistry.getInstance().getLastConnectionDbAdapter().removeItemByLocalId(id);
        }
        EventBusProvider.getBus().post(new HistoryUpdatedEvent());
    }

    @Override
    public void startSession(UsedHost host) {
        // Opens a terminal session for the entry, using the context given to the constructor.
        TerminalConnectionManager.startTerminalSession(context, host);
    }

    /** "Add to hosts": the drawer opens a new host filled from this entry. */
    @Override
    public void connect(UsedHost host) {
        connectionCallback.onConnectionDeleted(host);
    }

    @Override
    public void updateHost(UsedHost host, long id) {
        // Forwards the entry to onHostSelected of the connection callback; the id parameter is not
        // passed on.
        connectionCallback.onHostSelected(host);
    }
}
