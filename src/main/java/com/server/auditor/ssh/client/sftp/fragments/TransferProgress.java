/*
 * Receives the outcome of a storage-class change for one file on behalf of SftpFragment2.
 * onStorageClassChanged shows the fragment's storage-class dialog for that file and its new class.
 * onComplete shows a short toast saying the change could not be made.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import app.torsano.sftp.FileModel;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;

class TransferProgress implements AbstractFileManager.StorageClassListener {

    final SftpFragment2 fragment;
    final FileModel file;

    TransferProgress(SftpFragment2 fragment, FileModel file) {
        this.fragment = fragment;
        this.file = file;
    }
    @Override
    public void onStorageClassChanged(StorageClass newStorageClass) {
        fragment.dialogHelper.showStorageClassDialog(fragment, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE)
                fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
        }, null, file, newStorageClass);
    }

    @Override
    public void onComplete() {
        Toast.makeText(fragment.getActivity(), "Could't change storage class", Toast.LENGTH_SHORT).show();
    }
}
