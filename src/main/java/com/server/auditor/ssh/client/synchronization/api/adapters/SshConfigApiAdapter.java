/*
 * Plugs the shared ApiAdapterAbstract logic into SshRemoteConfigDBModel rows through the given
 * SshConfigDBAdapter; no method is overridden, so all behaviour is inherited.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

/**
 * The app's writes to the synced table of SshRemoteConfigs.
 */
public class SshConfigApiAdapter extends ApiAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
