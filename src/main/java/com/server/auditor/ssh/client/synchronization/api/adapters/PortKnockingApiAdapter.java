/*
 * Plugs the shared ApiAdapterAbstract logic into PortKnockingDBModel rows through the given
 * PortKnockingDBAdapter; no method is overridden, so all behaviour is inherited.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * The app's writes to the synced table of PortKnockings.
 */
public class PortKnockingApiAdapter extends ApiAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingApiAdapter(PortKnockingDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
