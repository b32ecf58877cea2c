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
        for (CloudHost instance : instances) {
            Host host = new Host(instance.getHostname(), instance.getLabel(), new SshProperties(), null, null,
                    group, (Boolean) null);
            long hostId = registry.getSyncServiceUtils(registry.getSyncServiceHelper()).addHost(host);
            HostSyncManager.updateHostTags(hostId, tags);
        }
    }
}
