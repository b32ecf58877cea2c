/*
 * Keeps the running port-forwarding sessions in a map keyed by rule id.
 * createPortForwardingSession builds SshOptions whose result listener can restart the same call
 * with a new passphrase, a new identity or the same connection. It then validates the options,
 * registers the session and starts it. The session's state listener removes the entry on
 * disconnect or failure and tells observers that the connections changed. disconnectSession and
 * disconnectAllSessions stop sessions by id.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.util.LongSparseArray;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import session.core.SessionStateListener;

/**
 * Starts, keeps and stops the port-forwarding sessions, one per rule id.
 */
public class PortForwardingSessionHelper extends SessionHelper<PortForwardingSession> {
    /**
     * Package-visible map from rule id to session; an entry is added just before connect and
     * removed on disconnect, on failure or by disconnectSession.
     */
    final LongSparseArray<PortForwardingSession> mSessions = new LongSparseArray<>();

    public void createPortForwardingSession(final Connection connection, final IPFRule rule, final long ruleId,
                                            LibTorsanoInfoActivityController controller) {
        SshOptions.LibTorsanoResultListener listener = new SshOptions.LibTorsanoResultListener() {
            @Override
            public void onSetPassphrase(String passphrase) {
                // Works on a clone so the passphrase goes into the copy and the original
                // connection stays untouched; with no SSH key the request is treated as cancelled.
                ActiveConnection cloned = new ActiveConnection(connection.cloneConnection());
                SshProperties properties = cloned.getSafeSshProperties();
                if (properties.getSshKey() == null) {
                    onCancel();
                    return;
                }
                properties.getSshKey().setPassphrase(passphrase);
                createPortForwardingSession(cloned, rule, ruleId, controller);
            }

            @Override
            public void onSetIdentity(Identity identity) {
                createPortForwardingSession(getClonedConnection(identity, connection), rule, ruleId, controller);
            }

            @Override
            public void onRetry(Integer failedSessionId) {
                // Retries with the unchanged connection, building a new session for the same rule
                // id.
                createPortForwardingSession(connection, rule, ruleId, controller);
            }

            @Override
            public void onCancel() {
                // Cancel stops whatever session is stored under this rule id.
                disconnectSession(ruleId);
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType, boolean useMosh) {
            }

            @Override
            public void onChainConnected(Integer chainLastSessionId, int lastPort) {
            }
        };
        // The rule id is narrowed to int for the options.
        SshOptions options = new SshOptions(connection, listener, controller, (int) ruleId, false, false);
        // A connection that fails validation gets no session, and nothing is stored.
        if (!validateLibTorsanoConnection(connection, options)) {
            return;
        }
        final PortForwardingSession session = new PortForwardingSession(ruleId, rule, options);
        session.setOnSessionStateChangedListener(new SessionStateListener() {
            @Override
            public void onConnect() {
                // Tells the options the login worked before observers are notified.
                options.onSuccess();
                notifyConnectionsChanged();
            }

            @Override
            public void onDisconnect() {
                mSessions.remove(ruleId);
                notifyConnectionsChanged();
            }

            @Override
            public void onFailed(Exception e) {
                mSessions.remove(ruleId);
                // Hands the session log text to options.onFailed before observers hear of the
                // change.
                options.onFailed(session.getSessionLogger().getText());
                notifyConnectionsChanged();
            }

            @Override
            public void onMetadataUpdate() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        });
        // Stored before connect, so the state listener's remove calls find the entry even when the
        // outcome comes back quickly.
        mSessions.put(ruleId, session);
        session.connect();
    }

    public PortForwardingSession getSession(long ruleId) {
        return mSessions.get(ruleId);
    }

    public List<Integer> getSessionIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mSessions.size(); i++) {
            // Each long rule id is cast to int for the list.
            ids.add((int) mSessions.keyAt(i));
        }
        return ids;
    }

    public void disconnectSession(long ruleId) {
        PortForwardingSession session = mSessions.get(ruleId);
        // Removed before disconnect, so the session's own onDisconnect remove finds nothing.
        // Exceptions from disconnect are logged, so observers are still notified.
        mSessions.remove(ruleId);
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        notifyConnectionsChanged();
    }

    public void disconnectAllSessions() {
        // Iterates a copy of the ids, because disconnectSession removes entries from mSessions
        // during the loop.
        for (Integer id : getSessionIds()) {
            disconnectSession(id);
        }
    }
}
