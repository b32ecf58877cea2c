/*
 * A static pass-through to the group database adapter from AdapterRegistry, which works out the
 * connection type for the given group's local id.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * Which configs a group and its parents hold: ssh, telnet, both or none.
 */
public class ConnectionTypeResolver {

    public static ConnectionType resolve(long groupId) {
        return AdapterRegistry.getInstance().getGroupDbAdapter().getConnectionType(groupId);
    }
}
