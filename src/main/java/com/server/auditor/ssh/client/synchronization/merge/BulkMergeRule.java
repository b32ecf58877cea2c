/*
 * Resolves the rule's host to a local id first and leaves the rule out when there is none.
 * Otherwise it copies the type, bind address, ports, destination host and label onto a new or
 * existing row.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import java.util.List;

/**
 * Merges downloaded port forwarding rules (a rule whose host is unknown here is left out).
 */
public class BulkMergeRule extends BulkDataMergeService<RuleFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getPfRulesDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mPfRules;
    }

    @Override
    protected Long getLocalId(RuleFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(RuleFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(RuleFullData item, SyncableModel local) {
        // A rule needs its host, so hosts must be merged before rules or every rule here is
        // skipped.
        Long hostId = localIdOf(AdapterRegistry.getInstance().getHostsDbAdapter(), item.getHostId());
        if (hostId == null) {
            return null;
        }
        // A missing port becomes 0 instead of throwing when the null Integer is unboxed; the
        // remote port below is handled the same way.
        int localPort = item.getLocalPort() != null ? item.getLocalPort() : 0;
        int remotePort = item.getRemotePort() != null ? item.getRemotePort() : 0;
        // Values go to the constructor for a new row and again through the setters, so a reused
        // row gets every value too.
        RuleDBModel rule = local != null ? (RuleDBModel) local
                : new RuleDBModel(hostId, item.getType(), item.getBoundAddress(), localPort,
                item.getHost(), remotePort, item.getLabel());
        rule.setHostId(hostId);
        rule.setType(item.getType());
        rule.setBoundAddress(item.getBoundAddress());
        rule.setLocalPort(localPort);
        rule.setHost(item.getHost());
        rule.setRemotePort(remotePort);
        rule.setLabel(item.getLabel());
        return rule;
    }
}
