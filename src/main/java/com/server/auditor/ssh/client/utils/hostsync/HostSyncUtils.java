/*
 * Matches the chain-host record of an SSH config to a host chain. The chain's hosts are encoded to
 * an id string, and the stored record is created, updated or deleted through the chain-host API
 * adapter to match that string.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.HostIdsCodec;

public class HostSyncUtils {

    public static void syncChainingHost(ChainingHost chainingHost) {
        if (chainingHost != null) {
            ChainHostsDBModel localChainHost = AdapterRegistry.getInstance()
                    .getChainHostsDbAdapter().getChainHostByConfigId(chainingHost.getSshConfigId());
            final String chainHostIds = HostIdsCodec.hostsToIdString(chainingHost.getHostList());
            // There are four cases. No record with ids present creates one; a record with ids
            // present updates it; a record with no ids deletes it; no record and no ids does
            // nothing, as does a null chain.
            if ((localChainHost == null) && !TextUtils.isEmpty(chainHostIds)) {
                createChainHost(chainingHost.getSshConfigId(), chainHostIds);
            } else if ((localChainHost != null) && !TextUtils.isEmpty(chainHostIds)) {
                updateChainHost(chainingHost.getSshConfigId(), chainHostIds);
            } else if (localChainHost != null && TextUtils.isEmpty(chainHostIds)) {
                deleteChainHost(localChainHost);
            }
        }
    }

    /**
     * Reads the record again by config id and writes only when the stored id string differs, so an
     * unchanged chain causes no put.
     */
    private static void updateChainHost(Long sshConfigId, String chainHostIds) {
        ApiAdapterAbstract adapter = AdapterRegistry.getInstance().getChainHostApiAdapter();
        ChainHostsDBModel localChainHost = AdapterRegistry.getInstance().getChainHostsDbAdapter()
                .getChainHostByConfigId(sshConfigId);
        if (!localChainHost.getChainigHosts().equals(chainHostIds)) {
            localChainHost.setChainigHosts(chainHostIds);
            adapter.putItem(localChainHost);
        }
    }

    /**
     * Builds a new record from the config id and id string and posts it as a new item.
     */
    private static void createChainHost(Long sshConfigId, String chainHostIds) {
        ChainHostsDBModel chainHost = new ChainHostsDBModel(sshConfigId, chainHostIds);
        ApiAdapterAbstract adapter = AdapterRegistry.getInstance().getChainHostApiAdapter();
        adapter.postItem(chainHost);
    }

    private static void deleteChainHost(ChainHostsDBModel chainHost) {
        ApiAdapterAbstract adapter = AdapterRegistry.getInstance().getChainHostApiAdapter();
        adapter.deleteItem(chainHost);
    }
}
