/*
 * Routes the header events of one SftpFragment2 pane back into that pane. File selections and
 * rename requests go to the pane's fileActionHandler, path changes and new folders go to its
 * sftpConnection, and sort changes go to setHiddenMode. The only state kept is the pane reference,
 * so every call acts on whatever connection and path the pane holds at that moment.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.sftpbrowser.FileActionListener;

import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;

/**
 * The pane's answers to its header: a chosen file, a path, a sort order, a new name or folder.
 */
class SftpActionListener implements FileActionListener {
    final SftpFragment2 fragment;

    SftpActionListener(SftpFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileSelected(FileModel fileItem) {
        fragment.fileActionHandler.showItemActions(fragment, fileItem);
    }

    @Override
    public void onPathChanged(String newPath) {
        fragment.sftpConnection.cd(newPath);
    }

    @Override
    public void onSortChanged(SortMode sortType) {
        fragment.setHiddenMode(sortType);
    }

    @Override
    public void onRenameRequested(String newName) {
        fragment.fileActionHandler.showRenameDialog(fragment, newName);
    }

    @Override
    public void onDirectoryCreated(String directoryName) {
        // The folder is made under the pane's currentPath as read at call time; for example a
        // currentPath of "/home" and the name "logs" give "/home/logs".
        fragment.sftpConnection.mkDir(fragment.currentPath + "/" + directoryName);
    }
}
