/*
 * Re-lists the fragment's current directory with its hiddenMode flag and turns on the
 * pull-to-refresh spinner; TransferProgress posts it to the UI thread.
 */
package com.server.auditor.ssh.client.sftp.fragments;

class RefreshRunnable implements Runnable {

    final TransferProgress listener;

    RefreshRunnable(TransferProgress transferProgress) {
        listener = transferProgress;
    }

    @Override
    public void run() {
        listener.fragment.sftpConnection.ls(listener.fragment.hiddenMode);
        listener.fragment.swipeRefreshLayout.setRefreshing(true);
    }
}
