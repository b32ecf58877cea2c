/*
 * Reuses BulkApiAdapter's upload logic for hosts, built from the given local and remote creators,
 * and overrides only the test that decides which rows take part.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;

/**
 * Hosts for the bulk upload; local-shell hosts (those with a local config) stay on the device.
 */
public class HostBulkApiAdapter extends BulkApiAdapter<HostBulk, HostDBModel> {

    public HostBulkApiAdapter(HostsDBAdapter dbAdapter,
                              BulkItemCreator<HostBulk, HostDBModel> localCreator,
                              BulkItemCreator<HostBulk, HostDBModel> remoteCreator) {
        super(dbAdapter, localCreator, remoteCreator);
    }

    @Override
    protected boolean isSynced(HostDBModel item) {
        // A host with a local config gives false and is kept out of the sync.
        return !item.hasLocalConfig();
    }
}
