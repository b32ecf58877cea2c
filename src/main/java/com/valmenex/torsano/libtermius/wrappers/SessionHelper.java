/*
 * Prepares Connection objects and checks them before a session is opened, for subclasses to reuse.
 * getClonedConnection returns a copy carrying the given identity, and updateConnectionByType turns
 * a connection into a pure SSH or Telnet one with default settings. validateLibTorsanoConnection
 * checks a connection before use and reports the first problem it finds through an SshOptions
 * callback. notifyConnectionsChanged tells listeners both on the event bus and through a system
 * broadcast that the set of connections has changed.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.sessions.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.EventBusProvider;

public abstract class SessionHelper<T> {
    // A visible identity is attached as is; otherwise only its username is copied into the clone's identity.
    protected final Connection getClonedConnection(Identity identity, Connection connection) {
        // All edits below go to the object that cloneConnection returns, and that object is also
        // the method's return value.
        Connection clonedConnection = connection.cloneConnection();
        if (identity.isVisible()) {
            ConnectionRemoteProperties orCreateSshPropertiesIfNotExist = clonedConnection.getOrCreateSshPropertiesIfNotExist();
            orCreateSshPropertiesIfNotExist.setIdentity(identity);
        } else {
            ConnectionRemoteProperties orCreateSshPropertiesIfNotExist2 = clonedConnection.getOrCreateSshPropertiesIfNotExist();
            // An empty Identity is created only when none is present, so an identity that already
            // exists keeps its other fields and only its username is overwritten.
            if (orCreateSshPropertiesIfNotExist2.getIdentity() == null) {
                ConnectionRemoteProperties orCreateSshPropertiesIfNotExist3 = clonedConnection.getOrCreateSshPropertiesIfNotExist();
                orCreateSshPropertiesIfNotExist3.setIdentity(new Identity());
            }
            ConnectionRemoteProperties orCreateSshPropertiesIfNotExist4 = clonedConnection.getOrCreateSshPropertiesIfNotExist();
            Identity identity2 = orCreateSshPropertiesIfNotExist4.getIdentity();
            identity2.setUsername(identity.getUsername());
        }
        return clonedConnection;
    }

    /**
     * The bus event is posted on the main looper, so subscribers run on the UI thread whichever
     * thread calls this. The broadcast is sent directly from the calling thread and may arrive
     * before the bus event.
     */
    public final synchronized void notifyConnectionsChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                EventBusProvider.getBus().post(new ConnectionsChangedEvent());
            }
        });
        // Receivers registered for "action_send_connections" get the change notice without
        // subscribing to the event bus.
        Intent intent = new Intent("action_send_connections");
        TorsanoApplication.getAppContext().sendBroadcast(intent);
    }

    protected final void updateConnectionByType(Connection connection, ConnectionType type, boolean useMosh) {
        String message = "--- update connection by type: " + connection + " type: " + type;
        System.out.println(message);

        // The type is set first, and the switch then clears the other protocol's config so that
        // only one of the two remains.
        connection.setType(type);
        switch (type) {
            case ssh:
                connection.setConfig(ConnectionType.telnet, null);
                // Existing SSH properties are left as they are, so useMosh only takes effect when
                // new properties are created. For example, a connection with SSH properties and
                // mosh off stays with mosh off even when useMosh is true.
                if (connection.getSshProperties() == null) {
                    SshProperties payload = new SshProperties();
                    // 22 and 23 are the standard SSH and Telnet ports. They are used only when no
                    // properties of that kind exist yet.
                    payload.setPort(22);
                    payload.setUseMosh(useMosh);
                    connection.setConfig(ConnectionType.ssh, payload);
                    return;
                }
                return;
            case telnet:
                connection.setConfig(ConnectionType.ssh, null);
                if (connection.getTelnetProperties() == null) {
                    TelnetProperties payload2 = new TelnetProperties();
                    payload2.setPort(23);
                    connection.setConfig(ConnectionType.telnet, payload2);
                    return;
                }
                return;
            default:
                new IllegalArgumentException("Unexpected connection type: It must be ssh or telnet only, but it is: " + type.name());
                return;
        }
    }

    /**
     * Returns true only when the connection may go ahead. On false, exactly one SshOptions
     * callback has been fired, chosen by the first failing check in the order URI, user, then key
     * passphrase.
     */
    protected final boolean validateLibTorsanoConnection(Connection connection, SshOptions sshOptions) {
        if (connection.getUri() == null) {
            System.out.println("--- Connection's uri is null");
            sshOptions.onFailed(TorsanoApplication.getAppContext().getString(R.string.invalid_uri_format));
            return false;
        }
        ConnectionRemoteProperties safeSshProperties = connection.getSafeSshProperties();
        // A null or empty user asks for a username instead of failing the connection.
        if (TextUtils.isEmpty(safeSshProperties.getUser())) {
            System.out.println("--- Connection's user is empty");
            sshOptions.onPromptUsername();
            return false;
        }
        SshProperties safeSshProperties2 = connection.getSafeSshProperties();
        SshKeyDBModel sshKey = safeSshProperties2.getSshKey();
        // With no key, or a key whose private key text is empty, there is no passphrase to check,
        // so the connection passes.
        if (sshKey == null || TextUtils.isEmpty(sshKey.getPrivateKey())) {
            return true;
        }
        SshProperties safeSshProperties3 = connection.getSafeSshProperties();
        String privateKey = safeSshProperties3.getSshKey().getPrivateKey();
        SshProperties safeSshProperties4 = connection.getSafeSshProperties();
        SshKeyDBModel sshKey2 = safeSshProperties4.getSshKey();
        // Tests the stored private key against the stored passphrase. A mismatch asks the user for
        // the passphrase again, with the prompt label "Passphrase:".
        if (Keygen.checkPrivateKeyEncryptedWithPassword(privateKey, sshKey2.getPassphrase())) {
            return true;
        } else {
            System.out.println("--- Connection's ssh key passphrase is incorrect");
            sshOptions.onPromptPassphrase("Passphrase:");
            return false;
        }
    }
}
