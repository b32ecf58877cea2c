/*
 * Plugs the shared ApiAdapterAbstract logic into TelnetRemoteConfigDBModel rows through the given
 * TelnetConfigDBAdapter; no method is overridden, so the parent does all the work.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

/**
 * The app's writes to the synced table of TelnetRemoteConfigs.
 */
public class TelnetConfigApiAdapter extends ApiAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigApiAdapter(TelnetConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
