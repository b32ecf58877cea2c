/*
 * Passes session lifecycle events on to an SftpConnectionListener. On a successful connection it
 * wraps the session in an SftpManager and hands that manager over on the activity's UI thread. A
 * disconnect is reported as a cancellation, and a failed connect is reported as a localized error
 * message.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.SessionEventListener;

import terminal.session.events.SessionBase;

class SessionConnectListener implements SessionEventListener {
    final Connection connection;
    final SftpConnector connector;
    final SftpConnectionListener connectionListener;

    SessionConnectListener(SftpConnector connector, Connection connection, SftpConnectionListener connectionListener) {
        this.connector = connector;
        this.connection = connection;
        this.connectionListener = connectionListener;
    }

    @Override
    public void onSessionDisconnected(SessionBase session) {
        connectionListener.onConnectionCancelled();
    }

    @Override
    public void onSessionConnected(SessionBase session) {
        // The cast assumes every session delivered here is a FileSystemSession; any other session
        // type throws ClassCastException before the listener hears anything.
        SftpManager sftpManager = new SftpManager((FileSystemSession) session, connection.getId(), connection, connector.terminalSession);
        connector.activity.runOnUiThread(new SessionConnectRunnable(this, sftpManager));
    }

    @Override
    public void onSessionConnectFailed(int errorCode) {
        connectionListener.onConnectionError(connector.activity.getString(R.string.toast_wireless_connecint_failed));
    }
}
