/*
 * Plugs the shared ApiAdapterAbstract logic into KnownHostsDBModel rows through the given
 * KnownHostsDBAdapter; no method is overridden, so the parent decides everything.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * The app's writes to the synced table of KnownHostss.
 */
public class KnownHostsApiAdapter extends ApiAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsApiAdapter(KnownHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
