/*
 * Listener told when a used host or a connection is selected, or when a connection is deleted.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

public interface ConnectionCallback {
    void onHostSelected(UsedHost host);

    void onConnectionSelected(Connection connection);

    void onConnectionDeleted(Connection connection);
}
