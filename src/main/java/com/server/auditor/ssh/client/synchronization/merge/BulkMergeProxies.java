/*
 * Copies type, hostname and port onto a new or existing proxy row. It links an identity only when
 * identities take part in sync.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import java.util.List;

/**
 * Merges downloaded proxies.
 */
public class BulkMergeProxies extends BulkDataMergeService<ProxyFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getProxyDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mProxies;
    }

    @Override
    protected Long getLocalId(ProxyFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(ProxyFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(ProxyFullData item, SyncableModel local) {
        // A new row gets type, hostname and port both here and from the setters below.
        ProxyDBModel proxy = local != null ? (ProxyDBModel) local
                : new ProxyDBModel(item.getType(), item.getHostname(), item.getPort(), null);
        proxy.setType(item.getType());
        proxy.setHost(item.getHostname());
        proxy.setPort(item.getPort());
        // When identities are not synced, the identity link is not touched, so a reused row keeps
        // the one it had.
        if (SyncServiceHelper.isIdentitySynced()) {
            // An unknown identity gives null, and that null is stored.
            proxy.setIdentityId(localIdOf(AdapterRegistry.getInstance().getIdentityDbAdapter(),
                    item.getIdentityId()));
        }
        return proxy;
    }
}
