package com.server.auditor.ssh.client.layout.hostlist.discovery.models;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A service resolved by network service discovery, offered as an SSH connection to its address
 * and port, titled with the service name.
 */
public class NsdServiceWrapper implements ConnectionWrapper {

    private final NsdServiceInfo serviceInfo;
    private final int type;

    public NsdServiceWrapper(NsdServiceInfo serviceInfo, int type) {
        this.serviceInfo = serviceInfo;
        this.type = type;
    }

    @Override
    public Connection getConnection() {
        // An unresolved service has no address; its name is the best host guess then.
        String hostAddress = serviceInfo.getHost() != null
                ? serviceInfo.getHost().getHostAddress() : serviceInfo.getServiceName();
        SshProperties properties = new SshProperties();
        properties.setPort(serviceInfo.getPort());
        return new Host(hostAddress, serviceInfo.getServiceName(), properties);
    }
}
