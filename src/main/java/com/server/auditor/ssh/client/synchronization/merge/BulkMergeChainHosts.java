/*
 * Chains get no local id echoed back, so they are matched only by server id. Each of the server's
 * host ids is turned into a local id, and each of those hosts must already exist here. The local
 * ids are then encoded into one string with HostIdsCodec. The SSH config reference must resolve as
 * well.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.utils.HostIdsCodec;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges downloaded jump-host chains (a chain whose config or hosts are unknown here is left out).
 */
public class BulkMergeChainHosts extends BulkDataMergeService<ChainHostFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getChainHostsDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mChainHosts;
    }

    @Override
    protected Long getLocalId(ChainHostFullData item) {
        // Null makes the base class match chains by server id alone.
        return null;
    }

    @Override
    protected String getUpdatedAt(ChainHostFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(ChainHostFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        Long sshConfigId = localIdOf(registry.getSshConfigDbAdapter(), item.getSshConfigId());
        ArrayList<Long> hostIds = new ArrayList<>();
        // A null host list produces an empty list to encode rather than a skip.
        if (item.getHostIds() != null) {
            for (Long remoteId : item.getHostIds()) {
                Long hostId = localIdOf(registry.getHostsDbAdapter(), remoteId);
                if (hostId == null) {
                    // One unknown host drops the whole chain instead of storing it with a host
                    // missing.
                    return null;
                }
                hostIds.add(hostId);
            }
        }
        // Checked after the host loop; either failure leaves the object out.
        if (sshConfigId == null) {
            return null;
        }
        String chain = HostIdsCodec.longIdsToString(hostIds);
        // A reused row gets both values through the setters; a new row already has them from its
        // constructor.
        ChainHostsDBModel chainHost = local != null ? (ChainHostsDBModel) local
                : new ChainHostsDBModel(sshConfigId, chain);
        chainHost.setSshConfigId(sshConfigId);
        chainHost.setChainigHosts(chain);
        return chainHost;
    }
}
