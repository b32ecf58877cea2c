/*
 * Asks the group database adapter for the merged ssh settings of a group by its local id, then
 * applies them to the host object passed in.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * Gives a host the ssh settings of its groups: each value the host leaves empty comes from its
 * group, then from that group's parent, and so on up.
 */
public class HostItemLoader {

    public static SshProperties getMergedProperties(long groupId) {
        return AdapterRegistry.getInstance().getGroupDbAdapter().getMergedSshProperties(groupId);
    }

    /**
     * Fills the host's ssh settings from its groups; a host without ssh settings takes the
     * groups' whole.
     */
    public static void load(Host host) {
        // A host outside any group keeps its settings unchanged.
        if (host.getGroup() == null) {
            return;
        }
        SshProperties merged = getMergedProperties(host.getGroup().getIdInDatabase());
        // A host without ssh settings gets the merged object itself as its ssh config. Otherwise
        // SshProperties.merge combines the group values into the host's existing object.
        if (host.getSshProperties() == null) {
            host.setConfig(ConnectionType.ssh, merged);
        } else {
            host.getSshProperties().merge(merged);
        }
    }
}
