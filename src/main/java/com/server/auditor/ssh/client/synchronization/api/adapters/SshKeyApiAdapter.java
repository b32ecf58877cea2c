/*
 * Plugs the shared ApiAdapterAbstract logic into SshKeyDBModel rows through the given
 * SshKeyDBAdapter; every behaviour comes from the parent class.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The app's writes to the synced table of SshKeys.
 */
public class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel> {

    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
