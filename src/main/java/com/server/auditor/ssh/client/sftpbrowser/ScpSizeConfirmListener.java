/*
 * Handles the choice in the over-limit dialog shown by TransferSizeChecker, using the files,
 * target path and monitor stored in that checker.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;

class ScpSizeConfirmListener implements DialogInterface.OnClickListener {
	final TransferSizeChecker dialogOwner;

	ScpSizeConfirmListener(TransferSizeChecker dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative goes ahead with the normal remote-to-remote transfer; positive drops the
		// progress dialog and shows a generated scp command for editing instead.
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialogOwner.fileManager.transferBetweenRemoteHosts(dialogOwner.fragment, dialogOwner.selectedFiles, dialogOwner.targetPath, dialogOwner.monitor);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// Dismissed without a null check, so the progress dialog must exist when this
				// button is pressed.
				dialogOwner.fileManager.progressDialog.dismiss();
				dialogOwner.fileManager.clearProgressDialog();
				dialog.cancel();
				String command = dialogOwner.fileManager.buildScpCommand(dialogOwner.fragment,
						dialogOwner.selectedFiles, dialogOwner.targetPath, dialogOwner.fileManager.dialogHelper.getUri2());
				dialogOwner.showEditDialog(command);
				break;
		}
	}
}
