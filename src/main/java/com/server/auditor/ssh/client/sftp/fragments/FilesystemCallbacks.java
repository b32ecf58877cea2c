/*
 * Keeps a reference to one SftpFragment2 pane and implements SessionActionListener, but declares
 * no methods of its own, so it adds no handling to any session callback.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.sftpbrowser.SessionActionListener;

/**
 * The pane's listener for a legacy file manager, which reports through no callbacks.
 */
class FilesystemCallbacks implements SessionActionListener {
    final SftpFragment2 fragment;

    FilesystemCallbacks(SftpFragment2 fragment) {
        this.fragment = fragment;
    }
}
