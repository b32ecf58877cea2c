/*
 * Adapts SSH configs to the generic merge in BulkDataMergeService, with the same hooks as the
 * other merge classes. toDbModel writes every connection setting of the item onto a new or
 * existing config row. It then resolves the row's references (identity, proxy, startup snippet)
 * from server ids to local ids with localIdOf and the matching adapters. The identity reference is
 * applied only when identities are synced.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import java.util.List;

/**
 * Merges downloaded SSH configs.
 */
public class BulkMergeSshConfigs extends BulkDataMergeService<SshConfigFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getSshConfigDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mSshConfigs;
    }

    @Override
    protected Long getLocalId(SshConfigFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(SshConfigFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(SshConfigFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        // A local config is edited in place; without one, a fresh row starts from the no-argument
        // constructor and gets every value below.
        SshRemoteConfigDBModel config = local != null ? (SshRemoteConfigDBModel) local
                : new SshRemoteConfigDBModel();
        // Item and row use different names for some settings: isIsForwardPorts feeds
        // setIsPortForwarding and isStrictHostKeyCheck feeds setStrictCheckHostKey. Each value is
        // copied as sent and overwrites the local one.
        config.setColorScheme(item.getColorScheme());
        config.setPort(item.getPort());
        config.setFontSize(item.getFontSize());
        config.setCharset(item.getCharset());
        config.setStrictCheckHostKey(item.isStrictHostKeyCheck());
        config.setUseSshKey(item.isUseSshKey());
        config.setTimeout(item.getTimeout());
        config.setIsPortForwarding(item.isIsForwardPorts());
        config.setKeepAlivePackages(item.getKeepAlivePackages());
        config.setIsCursorBlink(item.isCursorBlink());
        config.setUseMosh(item.isUseMosh());
        config.setMoshServerCommand(item.getMoshServerCommand());
        config.setEnvironmentVariables(item.getEnvVariables());
        config.setUseAgentForwarding(item.getUseAgentForwarding());
        // Without identity sync the server gets no identity, so the local link stays.
        if (SyncServiceHelper.isIdentitySynced()) {
            config.setIdentityId(localIdOf(registry.getIdentityDbAdapter(), item.getIdentityId()));
        }
        // Unlike the identity, the proxy and startup snippet links are always rewritten from the
        // item, so whatever localIdOf returns for the sent reference replaces the local link.
        config.setProxyId(localIdOf(registry.getProxyDbAdapter(), item.getProxyId()));
        config.setStartupSnippetId(localIdOf(registry.getSnippetDbAdapter(), item.getStartupSnippetId()));
        return config;
    }
}
