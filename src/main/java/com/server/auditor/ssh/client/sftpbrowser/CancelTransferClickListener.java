/*
 * Dialog button handler that stops the progress view if one exists, clears the manager's
 * pending-transfer flag and then cancels the dialog, whichever button was pressed.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;

class CancelTransferClickListener implements DialogInterface.OnClickListener{
	final SftpTransferManager fileManager;

	CancelTransferClickListener(SftpTransferManager fileManager) {
		this.fileManager = fileManager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fileManager.progressViewHolder != null) {
			fileManager.progressViewHolder.stop();
		}
		fileManager.pendingTransfer = false;
		dialog.cancel();
	}
}
