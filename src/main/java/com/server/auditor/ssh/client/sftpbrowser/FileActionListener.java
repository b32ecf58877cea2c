/*
 * Callback contract through which a file browser reports selection, path changes, sort changes,
 * rename requests and directory creation.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import app.torsano.model.SortMode;
import app.torsano.sftp.FileModel;

public interface FileActionListener {
    void onFileSelected(FileModel fileItem);

    void onPathChanged(String newPath);

    public void onSortChanged(SortMode sortType);

    public void onRenameRequested(String newName);

    void onDirectoryCreated(String directoryName);
}
