/*
 * Carries out known-host actions for a screen and reports back through KnownHostsCallback.
 * Selections are forwarded unchanged. Deletion removes each item through the API adapter, then
 * notifies the listener and starts a full sync. Both adapters come from the AdapterRegistry
 * singleton at construction.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;

public class KnownHostsActions {

    private final KnownHostsCallback listener;

    private KnownHostsDBAdapter dbAdapter;
    private KnownHostsApiAdapter apiAdapter;

    public KnownHostsActions(KnownHostsCallback listener) {
        this.listener = listener;
        this.dbAdapter = AdapterRegistry.getInstance().getKnownHostsDbAdapter();
        this.apiAdapter = AdapterRegistry.getInstance().getKnownHostsApiAdapter();

    }

    public void notifyConnection(Connection connection) {
        listener.onConnectionSelected(connection);
    }

    /**
     * Every id is looked up and deleted, with no filtering. The listener gets onDataChanged once,
     * after the loop and before the sync starts, even for an empty array.
     */
    public void deleteKnownHosts(long[] ids) {
        for (long localId : ids) {
            KnownHostsDBModel dbModel = dbAdapter.getItemByLocalId(localId);
            apiAdapter.deleteItem(dbModel);
        }
        listener.onDataChanged();
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    public void notifyKnownHost(KnownHost knownHost) {
        listener.onHostSelected(knownHost);
    }

    /**
     * Implemented by the screen that owns these actions; each action method calls it directly.
     */
    public interface KnownHostsCallback {
        void onHostSelected(KnownHost knownHost);
        void onConnectionSelected(Connection connection);
        void onDataChanged();
    }
}
