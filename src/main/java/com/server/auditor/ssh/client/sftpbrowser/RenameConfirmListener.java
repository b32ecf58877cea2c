/*
 * Dialog button handler that forwards the dialog, the name input, the option strings, the fragment
 * and the path to the manager's applyRename, which does all the work; the pressed button is not
 * looked at.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

class RenameConfirmListener implements DialogInterface.OnClickListener{
	final SftpTransferManager fileManager;
	final EditText nameInput;
	final String[] options;
	final SftpFragment2 fragment;
	final String path;

	RenameConfirmListener(SftpTransferManager fileManager, EditText nameInput, String[] options, SftpFragment2 fragment, String path) {
		this.fileManager = fileManager;
		this.nameInput = nameInput;
		this.options = options;
		this.fragment = fragment;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fileManager.applyRename(dialog, nameInput, options, fragment, path);
	}
}
