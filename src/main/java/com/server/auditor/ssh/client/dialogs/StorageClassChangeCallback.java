/*
 * Passes a storage class change from the file manager back to a dialog: once a change is reported,
 * the confirm listener is called with the dialog and button index saved at construction.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;

import com.amazonaws.services.s3.model.StorageClass;

import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;

import timber.log.Timber;

    class StorageClassChangeCallback implements AbstractFileManager.StorageClassListener {
        final SftpDialogHelper host;
        final DialogInterface.OnClickListener confirmListener;
        final DialogInterface dialog;
        final int which;

        StorageClassChangeCallback(SftpDialogHelper host, DialogInterface.OnClickListener confirmListener, DialogInterface dialog, int which) {
            this.host = host;
            this.confirmListener = confirmListener;
            this.dialog = dialog;
            this.which = which;
        }

        @Override
        public void onStorageClassChanged(StorageClass storageClass) {
            // The new storage class itself is not passed on; only the stored dialog and which
            // reach the listener.
            this.confirmListener.onClick(this.dialog, this.which);
        }

        @Override
        public void onComplete() {
            // onComplete only logs at debug level and does not call the confirm listener.
            Timber.d("--- Error change storage class", new Object[0]);
        }
    }
