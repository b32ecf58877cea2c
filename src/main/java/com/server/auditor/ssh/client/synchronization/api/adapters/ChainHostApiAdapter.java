/*
 * Ties the generic write adapter to the chain hosts table. Adding, editing and deleting all work
 * as in ApiAdapterAbstract, unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

/**
 * The app's writes to the synced table of ChainHostss.
 */
public class ChainHostApiAdapter extends ApiAdapterAbstract<ChainHostsDBModel> {

    public ChainHostApiAdapter(ChainHostsDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
