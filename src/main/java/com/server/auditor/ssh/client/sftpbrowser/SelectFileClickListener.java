/*
 * Click handler for a local file entry: it marks a transfer pending, wraps the file's name,
 * absolute path, length and directory flag in a FileModel, uploads it through the manager's host
 * fragment and dismisses the dialog.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.app.Dialog;
import android.view.View;

import app.torsano.sftp.FileModel;

import java.io.File;

class SelectFileClickListener implements View.OnClickListener{
	final SftpTransferManager fileManager;
	final File file;
	final Dialog dialog;

	SelectFileClickListener(SftpTransferManager fileManager, File file, Dialog dialog) {
		this.fileManager = fileManager;
		this.file = file;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		fileManager.pendingTransfer = true;
		fileManager.uploadItem(fileManager.hostFragment,
				new FileModel(file.getName(), file.getAbsolutePath(), file.length(), file.isDirectory(), 0));
		dialog.dismiss();
	}
}
