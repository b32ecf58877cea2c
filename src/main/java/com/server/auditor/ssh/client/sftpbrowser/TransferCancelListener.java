/*
 * When the progress dialog is cancelled, dismisses it if present, clears the manager's reference
 * to it and cancels transferring on each fragment the manager holds.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.valmenex.torsano.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

class TransferCancelListener implements DialogInterface.OnCancelListener{
	final SftpTransferManager fileManager;

	TransferCancelListener(SftpTransferManager fileManager) {
		this.fileManager = fileManager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (fileManager.progressDialog != null) {
			fileManager.progressDialog.dismiss();
		}
		fileManager.clearProgressDialog();
		// Each fragment must be an SftpFragment2 whose connection is an SftpManager; otherwise the
		// casts throw.
		for (Fragment fragment : fileManager.fragments) {
			((SftpManager) ((SftpFragment2) fragment).getSftpConnection()).cancelTransferring();
		}
	}
}
