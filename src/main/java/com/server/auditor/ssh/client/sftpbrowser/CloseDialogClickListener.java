/*
 * View click handler that clears the transfer manager's temporary directory and then dismisses the
 * dialog it was built with.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.app.Dialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener{
	final SftpTransferManager fileManager;
	final Dialog dialog;

	CloseDialogClickListener(SftpTransferManager fileManager, Dialog dialog) {
		this.fileManager = fileManager;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		fileManager.clearTempDirectory();
		dialog.dismiss();
	}
}
