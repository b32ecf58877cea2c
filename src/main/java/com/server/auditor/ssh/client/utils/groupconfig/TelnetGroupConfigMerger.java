/*
 * Reads the merged telnet settings for a group's local id from the group database adapter and
 * applies them to the host object passed in.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * Gives a host the telnet settings of its groups, as HostItemLoader does for ssh.
 */
public class TelnetGroupConfigMerger {

    public static TelnetProperties getMergedProperties(long groupId) {
        return AdapterRegistry.getInstance().getGroupDbAdapter().getMergedTelnetProperties(groupId);
    }

    public static void merge(Host host) {
        // Hosts without a group are left untouched.
        if (host.getGroup() == null) {
            return;
        }
        TelnetProperties merged = getMergedProperties(host.getGroup().getIdInDatabase());
        // A host with no telnet settings gets the merged object set as its telnet config. One with
        // settings has the group values merged into them by TelnetProperties.merge.
        if (host.getTelnetProperties() == null) {
            host.setConfig(ConnectionType.telnet, merged);
        } else {
            host.getTelnetProperties().merge(merged);
        }
    }
}
