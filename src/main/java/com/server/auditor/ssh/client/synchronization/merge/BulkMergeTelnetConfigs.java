/*
 * Adapts Telnet configs to the generic merge in BulkDataMergeService, with the same hooks as the
 * other merge classes. toDbModel copies the color scheme, port, font size and charset onto a new
 * or existing config row. The only reference it maps from a server id to a local id is the
 * identity.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import java.util.List;

/**
 * Merges downloaded Telnet configs.
 */
public class BulkMergeTelnetConfigs extends BulkDataMergeService<TelnetConfigFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getTelnetConfigDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mTelnetConfigs;
    }

    @Override
    protected Long getLocalId(TelnetConfigFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(TelnetConfigFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(TelnetConfigFullData item, SyncableModel local) {
        // Reused when a local row exists; otherwise a fresh row comes from the no-argument
        // constructor and takes every value below.
        TelnetRemoteConfigDBModel config = local != null ? (TelnetRemoteConfigDBModel) local
                : new TelnetRemoteConfigDBModel();
        config.setColorScheme(item.getColorScheme());
        config.setPort(item.getPort());
        config.setFontSize(item.getFontSize());
        config.setCharset(item.getCharset());
        // The same rule as for SSH configs applies: while identities are not synced, the identity
        // id is not touched, so an existing row keeps its local link.
        if (SyncServiceHelper.isIdentitySynced()) {
            config.setIdentityId(localIdOf(AdapterRegistry.getInstance().getIdentityDbAdapter(),
                    item.getIdentityId()));
        }
        return config;
    }
}
