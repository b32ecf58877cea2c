/*
 * Copies a host's label, address, OS, icon, last interaction and backspace mode, and turns its
 * group and config references into local ids. A reference that can't be resolved is stored as
 * null, and the host is kept.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostWithoutForeign;
import java.util.List;

/**
 * Merges downloaded hosts.
 */
public class BulkMergeHosts extends BulkDataMergeService<HostFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getHostsDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mHosts;
    }

    @Override
    protected Long getLocalId(HostFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(HostFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(HostFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        // A new row starts with every constructor value null and gets each field from the setters
        // below.
        HostDBModel host = local != null ? (HostDBModel) local
                : new HostDBModel(null, null, null, null, null, null, null, null, null);
        host.setTitle(item.getLabel());
        host.setAddress(item.getAddress());
        host.setOsModelType(osModelType(item.getOsName()));
        host.setIcon(item.getIcon());
        host.setInteractionDate(item.getInteractionDate());
        // True only for the legacy value; any other value, null included, gives false.
        host.setBackspaceType(HostWithoutForeign.LEGACY_BACKSPACE.equals(item.getBackspaceType()));
        // Groups must already be merged for this lookup to find their rows.
        host.setGroupId(localIdOf(registry.getGroupDbAdapter(), item.getGroup()));
        host.setSshConfigId(localIdOf(registry.getSshConfigDbAdapter(), item.getSshConfig()));
        host.setTelnetConfigId(localIdOf(registry.getTelnetConfigDbAdapter(), item.getTelnetConfig()));
        return host;
    }

    /**
     * valueOf throws NullPointerException for a null name and IllegalArgumentException for an
     * unknown one. Both are RuntimeExceptions, so either case gives none.
     */
    private static OsIconProvider.OsModelType osModelType(String name) {
        try {
            return OsIconProvider.OsModelType.valueOf(name);
        } catch (RuntimeException e) {
            return OsIconProvider.OsModelType.none;
        }
    }
}
