/*
 * Reuses BulkApiAdapter's upload logic for snippet-to-host links, and decides for each link
 * whether it is uploaded by looking up the link's host in the hosts table.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;

/**
 * snippet-to-host links for the bulk upload; a link to a local-shell host stays on the device, as the
 * host does.
 */
public class SnippetHostBulkApiAdapter extends BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> {

    /**
     * Used only to look up a link's host by its local id.
     */
    private final HostsDBAdapter mHostsDbAdapter;

    public SnippetHostBulkApiAdapter(SnippetHostDBAdapter dbAdapter, HostsDBAdapter hostsDbAdapter,
            BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> localCreator,
            BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> remoteCreator) {
        super(dbAdapter, localCreator, remoteCreator);
        mHostsDbAdapter = hostsDbAdapter;
    }

    @Override
    protected boolean isSynced(SnippetHostDBModel item) {
        // A null lookup result and a host with a local config both give false, so such a link is
        // left out of the sync; for example, a link whose host id matches no row is never
        // uploaded.
        HostDBModel host = mHostsDbAdapter.getItemByLocalId(item.getHostId());
        return host != null && !host.hasLocalConfig();
    }
}
