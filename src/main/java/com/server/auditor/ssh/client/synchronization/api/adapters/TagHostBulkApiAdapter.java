/*
 * Reuses BulkApiAdapter's upload logic for tag-to-host links, and decides for each link whether it
 * is uploaded by looking up the link's host in the hosts table.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;

/**
 * tag-to-host links for the bulk upload; a link to a local-shell host stays on the device, as the
 * host does.
 */
public class TagHostBulkApiAdapter extends BulkApiAdapter<TagHostBulk, TagHostDBModel> {

    /**
     * Used only to look up a link's host by its local id.
     */
    private final HostsDBAdapter mHostsDbAdapter;

    public TagHostBulkApiAdapter(TagHostDBAdapter dbAdapter, HostsDBAdapter hostsDbAdapter,
            BulkItemCreator<TagHostBulk, TagHostDBModel> localCreator,
            BulkItemCreator<TagHostBulk, TagHostDBModel> remoteCreator) {
        super(dbAdapter, localCreator, remoteCreator);
        mHostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected boolean isSynced(TagHostDBModel item) {
        // A null lookup result and a host with a local config both give false, so such a link is
        // left out; a link whose host id matches no row is never uploaded.
        HostDBModel host = mHostsDbAdapter.getItemByLocalId(item.getHostId());
        return host != null && !host.hasLocalConfig();
    }
}
