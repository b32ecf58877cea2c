/*
 * Posted through runOnUiThread by SessionConnectListener; it passes the new SftpManager to that
 * listener's connectionListener on the UI thread.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;

class SessionConnectRunnable implements Runnable {
    final SessionConnectListener listener;
    final SftpManager sftpManager;

    SessionConnectRunnable(SessionConnectListener listener, SftpManager sftpManager) {
        this.listener = listener;
        this.sftpManager = sftpManager;
    }

    @Override
    public void run() {
        listener.connectionListener.onConnected(sftpManager);
    }
}
