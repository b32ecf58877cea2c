/*
 * Plugs the shared ApiAdapterAbstract logic into HostDBModel rows through the given
 * HostsDBAdapter; no method is overridden here.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

/**
 * The app's writes to the synced table of Hosts.
 */
public class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {

    public HostsApiAdapter(HostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
