/*
 * Adapts SSH keys to the generic merge in BulkDataMergeService, with the same hooks as the other
 * merge classes; toDbModel copies the label, the passphrase and the private and public key onto a
 * row.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import java.util.List;

/**
 * Merges downloaded SSH keys.
 */
public class BulkMergeSshKeys extends BulkDataMergeService<SshKeyFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getSshKeyDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mSshKeys;
    }

    @Override
    protected Long getLocalId(SshKeyFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(SshKeyFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(SshKeyFullData item, SyncableModel local) {
        // A new key is built with only the item's created time, its other constructor values null
        // until the setters fill them. An existing key keeps its own created time, since no setter
        // touches it.
        SshKeyDBModel key = local != null ? (SshKeyDBModel) local
                : new SshKeyDBModel(null, null, null, null, null, item.getCreatedTime());
        key.setLabel(item.getLabel());
        key.setPassphrase(item.getPassphrase());
        key.setPrivateKey(item.getPrivateKey());
        key.setPublicKey(item.getPublicKey());
        return key;
    }
}
