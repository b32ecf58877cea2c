/*
 * Writes a server identity's label, username, password, visibility and SSH key link into a new or
 * existing row. The password arrives here already decrypted and decoded by the base class.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import java.util.List;

/**
 * Merges downloaded identities.
 */
public class BulkMergeIdentities extends BulkDataMergeService<IdentityFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getIdentityDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mIdentities;
    }

    @Override
    protected Long getLocalId(IdentityFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(IdentityFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(IdentityFullData item, SyncableModel local) {
        // Only visibility is set at construction; the other fields come from the setters, so new
        // and reused rows end up the same.
        IdentityDBModel identity = local != null ? (IdentityDBModel) local
                : new IdentityDBModel(null, null, null, item.isVisible());
        identity.setTitle(item.getLabel());
        identity.setUsername(item.getUsername());
        identity.setPassword(item.getPassword());
        // Set again so that a reused row takes the server's flag.
        identity.setVisible(item.isVisible());
        // Null when the key is unknown here; the identity is still kept.
        identity.setSshKeyId(localIdOf(AdapterRegistry.getInstance().getSshKeyDbAdapter(),
                item.getSshKeyId()));
        return identity;
    }
}
