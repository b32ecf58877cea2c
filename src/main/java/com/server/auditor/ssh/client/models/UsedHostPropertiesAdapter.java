/*
 * Applies host property changes to a UsedHost, but only password and SSH key updates take effect,
 * and only when the host's connection type is ssh. Identity, port and username updates are
 * accepted and ignored.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.HostPropertiesListener;
import com.server.auditor.ssh.client.utils.AppUtils;

class UsedHostPropertiesAdapter implements HostPropertiesListener {

    final UsedHost host;

    UsedHostPropertiesAdapter(UsedHost host) {
        this.host = host;
    }

    @Override
    public void setIdentity(Identity identity) {
    }

    @Override
    public void setPassword(String password) {
        // For non-ssh hosts, the password is dropped.
        if (host.mType == ConnectionType.ssh) {
            // A null password becomes empty before encryption, so the cryptor always receives a
            // string.
            password = AppUtils.nullToEmpty(password);
            host.getSshProperties().setPassword(UsedHost.sCryptor.encrypt(password));
        }
    }

    @Override
    public void setPort(Integer port) {
    }

    @Override
    public void setSshKey2(SshKeyDBModel sshKey) {
        if (host.mType == ConnectionType.ssh) {
            host.getSshProperties().getIdentity().setSshKey(sshKey);
        }
    }

    @Override
    public void setUsername(String username) {
    }

}
