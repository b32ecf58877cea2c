/*
 * Copies the label and the knock sequence and links the sequence to its host by local id. An
 * unknown host leaves the link null rather than dropping the object.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import java.util.List;

/**
 * Merges downloaded port knocking sequences.
 */
public class BulkMergePortKnockings extends BulkDataMergeService<PortKnockingFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getPortKnockingDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mPortKnockings;
    }

    @Override
    protected Long getLocalId(PortKnockingFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(PortKnockingFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(PortKnockingFullData item, SyncableModel local) {
        // Resolved first, because a new row needs the host id in its constructor.
        Long hostId = localIdOf(AdapterRegistry.getInstance().getHostsDbAdapter(), item.getHost());
        // Label, sequence and host go both to the constructor and to the setters below, so new and
        // reused rows get the same values.
        PortKnockingDBModel knocking = local != null ? (PortKnockingDBModel) local
                : new PortKnockingDBModel(item.getLabel(), item.getKnocking(), hostId);
        knocking.setTitle(item.getLabel());
        knocking.setExpression(item.getKnocking());
        // Set even when null, so a reused row loses a link to a host this device does not have.
        knocking.setHostId(hostId);
        return knocking;
    }
}
