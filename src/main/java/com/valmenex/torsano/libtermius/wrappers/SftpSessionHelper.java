/*
 * Tracks open SFTP sessions in a SparseArray keyed by session id and drives their connection.
 * createSftpSession builds SshOptions and validates them, then wraps a transport from
 * SftpTransportCreator in a FileSystemSession and connects it. A session is stored only when its
 * state listener reports onConnect, and it is dropped again on disconnect or failure. putSession
 * and disconnectSession both end with notifyConnectionsChanged. Every answer to a login prompt
 * re-enters createSftpSession with the same session id and listener.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.util.SparseArray;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpTransportCreator;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.ui.SessionEventListener;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import session.core.SessionStateListener;

/**
 * Keeps the open SFTP sessions by session id.
 */
public class SftpSessionHelper extends SessionHelper<FileSystemSession> {
    /**
     * Keyed by the caller's session id; a second put under the same id replaces the earlier
     * session.
     */
    final SparseArray<FileSystemSession> mSftpSessions = new SparseArray<>();

    public FileSystemSession getSession(int sessionId) {
        return mSftpSessions.get(sessionId);
    }

    public void putSession(int sessionId, FileSystemSession session) {
        mSftpSessions.put(sessionId, session);
        // Notifies after every put so observers see the new id at once.
        notifyConnectionsChanged();
    }

    /**
     * SparseArray keeps its keys sorted, so the ids come back in ascending order; the list is a
     * snapshot that later map changes do not touch.
     */
    public List<Integer> getSessionIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mSftpSessions.size(); i++) {
            ids.add(mSftpSessions.keyAt(i));
        }
        return ids;
    }

    /**
     * Disconnects the session; with removeSession it is also forgotten.
     */
    public void disconnectSession(int sessionId, boolean removeSession) {
        // A missing id is not an error: the disconnect step is skipped, but the removal and
        // notification below still run.
        FileSystemSession session = mSftpSessions.get(sessionId);
        if (session != null) {
            try {
                session.disconnect();
            } catch (Exception e) {
                // A disconnect that throws is only logged, so the removal and the notification
                // still happen.
                Logger.error(e);
            }
        }
        // Without removeSession the entry stays in the map; the state listener's onDisconnect in
        // createSftpSession may remove it later.
        if (removeSession) {
            mSftpSessions.remove(sessionId);
        }
        notifyConnectionsChanged();
    }

    public void disconnectAllSessions() {
        // Iterates the snapshot from getSessionIds because disconnectSession(id, true) removes
        // entries from mSftpSessions during the loop.
        for (Integer id : getSessionIds()) {
            disconnectSession(id, true);
        }
    }

    /**
     * Opens an SFTP session to the connection under sessionId; the listener hears when it is
     * connected, has failed or has ended. Login prompts go through the controller.
     */
    public void createSftpSession(final Connection connection, final int sessionId, final SessionEventListener listener,
                                  final LibTorsanoInfoActivityController controller) {
        // Every answer restarts the connect under the same sessionId and listener. Passphrase and
        // identity answers work on a cloned connection, so the connection passed in is not
        // changed.
        SshOptions.LibTorsanoResultListener resultListener = new SshOptions.LibTorsanoResultListener() {
            @Override
            public void onSetPassphrase(String passphrase) {
                ActiveConnection cloned = new ActiveConnection(connection.cloneConnection());
                SshProperties properties = cloned.getSafeSshProperties();
                // A passphrase only applies to an SSH key, so a connection without a key is
                // treated as cancelled.
                if (properties.getSshKey() == null) {
                    onCancel();
                    return;
                }
                properties.getSshKey().setPassphrase(passphrase);
                createSftpSession(cloned, sessionId, listener, controller);
            }

            @Override
            public void onSetIdentity(Identity identity) {
                createSftpSession(getClonedConnection(identity, connection), sessionId, listener, controller);
            }

            @Override
            public void onRetry(Integer failedSessionId) {
                // failedSessionId is not used; the retry reuses this sessionId and the original,
                // uncloned connection.
                createSftpSession(connection, sessionId, listener, controller);
            }

            @Override
            public void onCancel() {
                // Removes and disconnects any session stored under the id before reporting failure
                // with code 0.
                disconnectSession(sessionId, true);
                listener.onSessionConnectFailed(0);
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType, boolean useMosh) {
            }

            @Override
            public void onChainConnected(Integer chainLastSessionId, int lastPort) {
            }
        };
        final SshOptions options = new SshOptions(connection, resultListener, controller, sessionId, false, false);
        // Invalid settings fail at once with code 0, and no transport is created.
        if (!validateLibTorsanoConnection(connection, options)) {
            listener.onSessionConnectFailed(0);
            return;
        }
        final FileSystemSession session = new FileSystemSession(new SftpTransportCreator(options).create());
        session.setOnSessionStateChangedListener(new SessionStateListener() {
            @Override
            public void onConnect() {
                // options.onSuccess runs first; then the session is stored, and only after that is
                // the listener told.
                options.onSuccess();
                putSession(sessionId, session);
                listener.onSessionConnected(session);
            }

            @Override
            public void onDisconnect() {
                // Removes and notifies directly instead of calling disconnectSession, so
                // session.disconnect is not called again from the session's own disconnect
                // callback.
                mSftpSessions.remove(sessionId);
                notifyConnectionsChanged();
                listener.onSessionDisconnected(session);
            }

            @Override
            public void onFailed(Exception e) {
                mSftpSessions.remove(sessionId);
                // Hands the text of the session's log to options.onFailed before the listener
                // hears of the failure.
                options.onFailed(session.getSessionLogger().getText());
                listener.onSessionConnectFailed(0);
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
        // The state listener is set before connect, because its callbacks are what store the
        // session.
        session.connect();
    }
}
