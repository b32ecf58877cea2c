/*
 * Renames a remote file in the fragment's current directory to the name typed in the dialog, after
 * first applying the host's permission bits to the old path.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import app.torsano.sftp.FileModel;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.io.File;

    class RenameFileClickListener implements DialogInterface.OnClickListener {
        final SftpDialogHelper host;
        final SftpFragment2 fragment;
        final FileModel fileEntry;
        final EditText nameField;

        RenameFileClickListener(SftpDialogHelper host, SftpFragment2 fragment, FileModel fileEntry, EditText nameField) {
            this.host = host;
            this.fragment = fragment;
            this.fileEntry = fileEntry;
            this.nameField = nameField;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int permissions = this.host.getPermissionBits();
            // Both paths join the current directory and a name with File.separator; for example,
            // current path /home/u with names a.txt and b.txt gives /home/u/a.txt and
            // /home/u/b.txt.
            String oldPath = this.fragment.getCurrentPath() + File.separator + this.fileEntry.getFileName();
            String newPath = this.fragment.getCurrentPath() + File.separator + this.nameField.getText().toString();
            // The mode change targets the old path, so it has to run before the rename moves the
            // file.
            this.fragment.getSftpConnection().changeMode(oldPath, permissions);
            this.fragment.getSftpConnection().rename(oldPath, newPath);
        }
    }
