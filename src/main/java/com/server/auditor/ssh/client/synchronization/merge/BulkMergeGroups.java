/*
 * Maps a group's label and its parent, SSH config and Telnet config references onto a new or
 * existing group row.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import java.util.List;

/**
 * Merges downloaded groups (parents first, see ReorderGroupUtil).
 */
public class BulkMergeGroups extends BulkDataMergeService<GroupFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getGroupDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mGroups;
    }

    @Override
    protected Long getLocalId(GroupFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(GroupFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(GroupFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        // The label goes to both the constructor and the setter, so a reused row also gets the
        // server's label.
        GroupDBModel group = local != null ? (GroupDBModel) local : new GroupDBModel(item.getLabel());
        group.setTitle(item.getLabel());
        // The parent is looked up in this same table, so it resolves only if it was merged
        // earlier; otherwise the group is stored with no parent.
        group.setParentGroupId(localIdOf(registry.getGroupDbAdapter(), item.getParentGroupId()));
        // An unknown config reference becomes null instead of dropping the group, unlike the
        // chain-host merge.
        group.setSshConfigId(localIdOf(registry.getSshConfigDbAdapter(), item.getSshConfigId()));
        group.setTelnetConfigId(localIdOf(registry.getTelnetConfigDbAdapter(), item.getTelnetConfigId()));
        return group;
    }
}
