/*
 * Adds, updates, deletes and labels hosts. Each write first reconciles the host's SSH, Telnet and
 * local config rows through the config helpers, then writes the host row through the hosts API
 * adapter; addHost and updateHost then start a full sync. Adapters are fetched from the shared
 * registry when the object is built. Deleting a host that has an SSH config also removes its id
 * from every chain that lists it.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import android.text.TextUtils;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.EncryptionException;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.HostIdsCodec;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HostUpdater {
    /**
     * Package-private so the GroupSaveHandler subclass can list a group's hosts.
     */
    HostsDBAdapter hostsDbAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
    private HostsApiAdapter hostsApiAdapter = AdapterRegistry.getInstance().getHostsApiAdapter();
    private SshConfigDBAdapter sshConfigDbAdapter = AdapterRegistry.getInstance().getSshConfigDbAdapter();
    private SshConfigApiAdapter sshConfigApiAdapter = AdapterRegistry.getInstance().getSshConfigApiAdapter();
    private IdentityDBAdapter identityDbAdapter = AdapterRegistry.getInstance().getIdentityDbAdapter();
    private IdentityApiAdapter identityApiAdapter = AdapterRegistry.getInstance().getIdentityApiAdapter();
    /**
     * Set only by the public constructor. addHost and updateHost call it but deleteHost does not,
     * so the no-argument constructor used by GroupSaveHandler is enough for deletion.
     */
    private SyncServiceHelper syncServiceHelper;

    HostUpdater() {
    }

    /**
     * Chain rows not marked deleted that contain the host are decoded, edited and saved through
     * the chain-host DB adapter with status 1. Rows without the host are left untouched.
     */
    private void removeHostFromChains(long localHostId){
        List<ChainHostsDBModel> chainHosts = AdapterRegistry.getInstance()
                .getChainHostsDbAdapter()
                .getItemListWhichNotDeleted();
        for(ChainHostsDBModel chainHost : chainHosts){
            ArrayList<Long> chainHostIds = HostIdsCodec.idStringToLongs(chainHost.getChainigHosts());
            if(chainHostIds.contains(localHostId)){
                // Removes the element equal to the id, not an index: ids [3, 7, 9] with host 7
                // become [3, 9].
                chainHostIds.remove(Long.valueOf(localHostId));
                chainHost.setChainigHosts(HostIdsCodec.longIdsToString(chainHostIds));
                chainHost.setStatus(1);
                AdapterRegistry.getInstance().getChainHostsDbAdapter().editByConfigId(chainHost.getSshConfigId(), chainHost.toContentValues());
            }
        }
    }

    /**
     * Stamps the current interaction date and calls each config helper's create. For the group, a
     * stored group (id above zero) is reused; otherwise the group is first added through the group
     * DB adapter and its new id is used. It then posts the host, starts a sync, counts any
     * non-local host as an added session, and returns the new local id narrowed to int.
     */
    public int addHost(Host host) {
        host.setInteractionDate(DateTimeUtils.formatDateTime(new Date()));

        //Create sub-models for Host
        final Long sshConfigId = SshConfigHelper.createSshConfig(host.getSshProperties());
        final Long localConfigId = LocalConfigHelper.createLocalConfig(host.getLocalProperties());
        final Long telnetConfigId = TelnetConfigHelper.createTelnetConfig(host.getTelnetProperties());
        final Long groupId;
        if (host.getGroup() != null) {
            Long buff = host.getGroup().getIdInDatabase();
            if (buff > 0) {
                groupId = buff;
            } else {
                groupId = AdapterRegistry.getInstance().getGroupDbAdapter().add(host.getGroup());
            }
        } else {
            groupId = null;
        }

        HostDBModel dbModel = host.toDBModel(
                sshConfigId,
                telnetConfigId,
                localConfigId,
                groupId,
                host.getRecentConnectionDate(),
                host.getInteractionDate()
        );
        //add new host to db
        Long hostId = hostsApiAdapter.postItem(dbModel);
        syncServiceHelper.startFullSync();

        if(!host.getHostType().equals(HostType.local)){
            ActiveSessions.getInstance().onHostAdded();
        }

        return hostId.intValue();
    }

    /**
     * A non-empty alias wins; otherwise only SSH hosts supply a user and port. For example, user
     * root on host srv with port 22 gives "root@srv:22", port null or 0 gives "root@srv", and no
     * user gives "srv".
     */
    public static String hostDisplayName(Host host) {
        if (!TextUtils.isEmpty(host.getAlias()))
            return host.getAlias();
        String user = "";
        Integer port = 0;
        switch (host.getType()) {
            case ssh:
                user = host.getSafeSshProperties().getUser();
                port = host.getSafeSshProperties().getPort();
                break;
        }
        if (TextUtils.isEmpty(user))
            return host.getHost();
        else if (port == null || port == 0)
            return String.format("%s@%s", user, host.getHost());
        else
            return String.format("%s@%s:%d", user, host.getHost(), port);
    }

    public HostUpdater(SyncServiceHelper syncServiceHelper) {
        this();
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * A missing stored row raises EncryptionException instead of returning false. The host is
     * patched onto the stored model and stamped with the current interaction date. Local hosts
     * reconcile only their local config, remote hosts their SSH and Telnet configs, and other
     * types skip config reconciliation. Returns true only when putItem reports exactly 1, and a
     * full sync starts either way.
     */
    public boolean updateHost(long hostId, Host host) throws EncryptionException {
        boolean result;

        HostDBModel oldDBModel = hostsDbAdapter.getItemByLocalId(hostId);

        if (oldDBModel == null) {
            throw new EncryptionException("Old Host DB is not found");
        }

        host.setId(hostId);
        HostDBModel newDBModel = host.patchHostDBModel(oldDBModel);
        newDBModel.setInteractionDate(DateTimeUtils.formatDateTime(new Date()));

        // Each config follows one rule: a stored id with no new properties deletes the row and
        // clears the id; a stored id with properties updates it; no stored id creates a row only
        // when properties exist.
        if (host.getHostType() == HostType.local) {
            if (oldDBModel.hasLocalConfig()) {
                if (host.getLocalProperties() == null) {
                    LocalConfigHelper.deleteLocalConfig(oldDBModel.getLocalConfigId());
                    newDBModel.setLocalConfigId(null);
                } else {
                    long localConfigId = LocalConfigHelper.updateLocalConfig(
                            oldDBModel.getLocalConfigId(), host.getLocalProperties());
                    newDBModel.setLocalConfigId(localConfigId);
                }
            } else {
                Long localConfigId = host.getLocalProperties() != null ?
                        LocalConfigHelper.createLocalConfig(host.getLocalProperties()) : null;
                newDBModel.setLocalConfigId(localConfigId);
            }
        } else if (host.getHostType() == HostType.remote) {
            if (oldDBModel.hasSshConfig()) {
                Long id;
                if (host.getSshProperties() == null) {
                    SshConfigHelper.deleteSshConfig(oldDBModel.getSshConfigId());
                    newDBModel.setSshConfigId(null);
                } else {
                    id = SshConfigHelper.updateSshConfig(oldDBModel.getSshConfigId(), host.getSshProperties());
                    newDBModel.setSshConfigId(id);
                }
            } else {
                Long id = host.getSshProperties() != null ? SshConfigHelper.createSshConfig(host.getSshProperties()) : null;
                newDBModel.setSshConfigId(id);
            }

            if (oldDBModel.hasTelnetConfig()) {
                Long id;
                if (host.getTelnetProperties() == null) {
                    TelnetConfigHelper.deleteTelnetConfig(oldDBModel.getTelnetConfigId());
                    newDBModel.setTelnetConfigId(null);
                } else {
                    id = TelnetConfigHelper.updateTelnetConfig(oldDBModel.getTelnetConfigId(), host.getTelnetProperties());
                    newDBModel.setTelnetConfigId(id);
                }
            } else {
                Long localConfigId = host.getTelnetProperties() != null ?
                        TelnetConfigHelper.createTelnetConfig(host.getTelnetProperties()) : null;
                newDBModel.setTelnetConfigId(localConfigId);
            }
        }


        // Open terminal sessions for this host get the new colour scheme at once, for each
        // protocol whose properties exist on both the host and the connection.
        for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (connection.getHostId() != null && connection.getHostId().equals(hostId)) {
                if (host.getSshProperties() != null && connection.getSshProperties() != null)
                    connection.getSshProperties().setColorScheme(host.getSshProperties().getColorScheme());
                if (host.getTelnetProperties() != null && connection.getTelnetProperties() != null)
                    connection.getTelnetProperties().setColorScheme(host.getTelnetProperties().getColorScheme());
                if (host.getLocalProperties() != null && connection.getLocalProperties() != null)
                    connection.getLocalProperties().setColorScheme(host.getLocalProperties().getColorScheme());
            }
        }
        result = hostsApiAdapter.putItem(newDBModel) == 1;

        syncServiceHelper.startFullSync();
        return result;
    }

    /**
     * The host row must exist. Config rows are removed first, chain membership is cleared only
     * when an SSH config is present, and the host row is deleted last through the API adapter.
     */
    public void deleteHost(long hostId) {
        HostDBModel host = hostsDbAdapter.getItemByLocalId(hostId);
        if (host.getSshConfigId() != null) {
            SshConfigHelper.deleteSshConfig(host.getSshConfigId());
            removeHostFromChains(hostId);
        }
        if (host.getLocalConfigId() != null) LocalConfigHelper.deleteLocalConfig(host.getLocalConfigId());
        if (host.getTelnetConfigId() != null) TelnetConfigHelper.deleteTelnetConfig(host.getTelnetConfigId());
        hostsApiAdapter.deleteItem(host);
    }
}
