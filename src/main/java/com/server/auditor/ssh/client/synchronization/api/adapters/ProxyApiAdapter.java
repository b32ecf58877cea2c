/*
 * Plugs the shared ApiAdapterAbstract logic into ProxyDBModel rows through the given
 * ProxyDBAdapter; nothing is overridden here.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * The app's writes to the synced table of Proxys.
 */
public class ProxyApiAdapter extends ApiAdapterAbstract<ProxyDBModel> {

    public ProxyApiAdapter(ProxyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
