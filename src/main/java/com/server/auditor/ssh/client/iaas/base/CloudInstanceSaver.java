package com.server.auditor.ssh.client.iaas.base;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;

import java.util.List;

/**
 * Stores imported cloud instances as SSH hosts in the chosen group, each with the chosen tags.
 */
public final class CloudInstanceSaver {
    private CloudInstanceSaver() {
    }

    public static void save(GroupDBModel group, List<TagDBModel> tags, List<CloudHost> instances) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        if (group != null && group.getIdInDatabase() <= 0) {
            // One group for all the hosts: the group of that title in the same parent, else a new one.
            for (GroupDBModel existing : registry.getGroupDbAdapter().getItemsListByGroupId(group.getParentGroupId())) {
                if (group.getTitle().equals(existing.getTitle())) {
                    group.setIdInDatabase(existing.getIdInDatabase());
                }
            }
            if (group.getIdInDatabase() <= 0) {
                group.setIdInDatabase(registry.getGroupDbAdapter().add(group));
            }
        }
        for (CloudHost instance : instances) {
            Host host = new Host(instance.getHostname(), instance.getLabel(), new SshProperties(), null, null,
                    group, Boolean.FALSE);
            long hostId = registry.getSyncServiceUtils(registry.getSyncServiceHelper()).addHost(host);
            HostSyncManager.updateHostTags(hostId, tags);
        }
    }
}
