/*
 * Persists changed SSH credentials for a connection. Username and password changes are merged into
 * the identity of the connection's SSH properties, written back into the stored host, and saved
 * through HostUpdater. A password change can also be pushed to a live session. A passphrase change
 * is written to the connection's SSH key record instead.
 */
package com.server.auditor.ssh.client.ui;

import android.text.TextUtils;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.exceptions.EncryptionException;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

public class ConnectionCredentials {
    public static void updateSessionPassword(Connection connection, int sessionId, String password) {
        applyCredentials(connection, null, password);
        // A negative session id, or a connection that is not an ActiveConnection, updates only the
        // stored host and not the live session.
        if (sessionId >= 0 && connection instanceof ActiveConnection) {
            SessionManager.getInstance().updateActiveConnection(sessionId, (ActiveConnection) connection);
        }
    }

    public static void updateUsername(Connection connection, String username) {
        applyCredentials(connection, username, null);
    }

    /**
     * Only non-empty arguments overwrite an existing identity, so a null username with a password
     * "x" changes just the password. When there is no identity, a new one is built directly from
     * the arguments, including any null.
     */
    private static void applyCredentials(Connection connection, String username, String password) {
        HostsDBAdapter adapter = AdapterRegistry.getInstance().getHostsDbAdapter();
        Long id = connection.getHostId();
        Host host = adapter.getApplicationModel(id);

        ConnectionRemoteProperties conf = connection.getSafeSshProperties();

        Identity identity;
        if (conf.getIdentity() != null) {
            identity = conf.getIdentity();
            if (!TextUtils.isEmpty(username)) {
                identity.setUsername(username);
            }
            if (!TextUtils.isEmpty(password)) {
                identity.setPassword(password);
            }
        } else {
            identity = new Identity(username, password, null, false);
        }
        // Needed when a new Identity was just created, so that it gets attached to the properties.
        conf.setIdentity(identity);

        // The merged properties replace the host's ssh configuration before it is saved.
        host.setConfig(ConnectionType.ssh, conf);
        HostUpdater hostUpdater = new HostUpdater(AdapterRegistry.getInstance().getSyncServiceHelper());
        try {
            hostUpdater.updateHost(id, host);
        } catch (EncryptionException e) {
            e.printStackTrace();
        }
    }

    public static void updatePassphrase(Connection connection, String newPassphrase) {
        DbAdapterAbstract adapter = AdapterRegistry
                .getInstance().getSshKeyDbAdapter();

        SshKeyDBModel key = connection
                .getSshProperties()
                .getSshKey();

        // The key object comes straight from the connection's SSH properties, so the new
        // passphrase also shows in memory, not just in the saved row.
        key.setPassphrase(newPassphrase);
        key.setStatus(1);
        adapter.editByLocalId(key.getIdInDatabase(), key.toContentValues());
    }
}
