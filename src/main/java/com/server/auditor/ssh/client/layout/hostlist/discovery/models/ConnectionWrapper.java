package com.server.auditor.ssh.client.layout.hostlist.discovery.models;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * An entry of the LAN hosts picker: something found on the network that can be turned into a
 * connection to fill the host editor.
 */
public interface ConnectionWrapper {

    Connection getConnection();
}
