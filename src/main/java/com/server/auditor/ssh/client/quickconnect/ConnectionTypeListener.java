/*
 * Receives progress reports for one terminal session launch and forwards each value, together with
 * the connection it was created for, to the fragment's connection listener as
 * onConnectionSelected.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.sessions.ProgressListener;
import com.server.auditor.ssh.client.models.connections.Connection;

class ConnectionTypeListener implements ProgressListener {
    final QuickConnectFragment fragment;
    final Connection connection;
    ConnectionTypeListener(QuickConnectFragment quickConnectFragment, Connection connection) {
        this.fragment = quickConnectFragment;
        this.connection = connection;
    }
    @Override
    public void onProgress(int progress) {
        // The listener is read at each call, so progress is dropped while none is set.
        if (fragment.connectionListener != null) {
            fragment.connectionListener.onConnectionSelected(progress, connection);
        }
    }
}
