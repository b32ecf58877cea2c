/*
 * Handles the choice for opening a remote file. The negative button opens the editor dialog for
 * the file path. The positive button turns on temp-file mode, which makes TransferEndRunnable open
 * the file once the transfer ends. It then makes sure the temp directory exists, points the
 * manager's remote and current file paths into it, and transfers the item there through
 * uploadItem.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;
import android.widget.Toast;

import app.torsano.sftp.FileModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.io.File;

class TempFolderClickListener implements DialogInterface.OnClickListener{
	final SftpTransferManager fileManager;
	final FileModel item;
	final SftpFragment2 fragment;
	final String filePath;

	TempFolderClickListener(SftpTransferManager fileManager, FileModel item, SftpFragment2 fragment, String filePath) {
		this.fileManager = fileManager;
		this.item = item;
		this.fragment = fragment;
		this.filePath = filePath;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				fileManager.showEditorDialog(fragment, filePath);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				fileManager.tempFileMode = true;
				File tempDir = new File(SftpTransferManager.TEMP_DIR_PATH);
				boolean isFoldExists = (tempDir.exists());
				if (!isFoldExists) {
					// mkdir creates only the last path level; if that fails, temp-file mode is
					// turned back off, a toast shows the error and nothing is transferred.
					isFoldExists = tempDir.mkdir();
				}
				if (!isFoldExists) {
					fileManager.tempFileMode = false;
					Toast.makeText(fragment.getActivity(), R.string.sftp_toast_tem_folder_creation_error, Toast.LENGTH_SHORT).show();
					return;
				}
				fileManager.remotePath = tempDir.getAbsolutePath();
				// Example: an item named notes.txt gives the temp directory's absolute path
				// followed by /notes.txt.
				fileManager.currentFilePath = String.format("%s/%s", tempDir.getAbsolutePath(), item.getFileName());
				fileManager.hostFragment = fragment;
				fileManager.uploadItem(fragment, item);
				break;
		}
	}
}
