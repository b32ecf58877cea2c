/*
 * Copies hostname, public key, marker and comment onto a new or existing known-host row. There are
 * no references to other tables, so toDbModel never leaves an object out.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import java.util.List;

/**
 * Merges downloaded known hosts.
 */
public class BulkMergeKnownHosts extends BulkDataMergeService<KnownHostFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getKnownHostsDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mKnownHosts;
    }

    @Override
    protected Long getLocalId(KnownHostFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(KnownHostFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(KnownHostFullData item, SyncableModel local) {
        // Hostname and key go to the constructor and again to the setters, so a reused row gets
        // them too.
        KnownHostsDBModel knownHost = local != null ? (KnownHostsDBModel) local
                : new KnownHostsDBModel(item.getHostname(), item.getPublicKey());
        knownHost.setHostname(item.getHostname());
        knownHost.setPublicKey(item.getPublicKey());
        // Marker and comment are set only through setters, so a new row gets them here as well.
        knownHost.setMarker(item.getMarker());
        knownHost.setComment(item.getComment());
        return knownHost;
    }
}
