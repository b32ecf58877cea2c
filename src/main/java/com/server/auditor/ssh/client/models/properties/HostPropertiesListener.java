/*
 * Lets one object receive a host's login changes one field at a time, or the whole identity at
 * once.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

/**
 * Receives the connection details an editor or a login prompt changes on a host.
 */
public interface HostPropertiesListener {
    void setIdentity(Identity identity);

    void setPassword(String password);

    void setPort(Integer port);

    void setSshKey2(SshKeyDBModel sshKey);

    void setUsername(String username);
}
