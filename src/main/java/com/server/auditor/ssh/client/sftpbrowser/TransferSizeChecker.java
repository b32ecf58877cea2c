/*
 * Receives the total size of the files chosen for a transfer between two remote panes and decides
 * how to go on. It reads the user's size-limit index from preferences, parses the matching entry
 * of the max_scp_size string array into bytes and compares the two. Under the limit the transfer
 * starts at once; over it, a dialog asks first, offering scp when both panes have ssh connections
 * and showing an S3 notice otherwise. The files, target path and monitor are kept for
 * ScpSizeConfirmListener and showEditDialog.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

import java.util.List;

import logging.core.Logger;

class TransferSizeChecker implements CalcSizeListener {

	final SftpTransferManager fileManager;
	final SftpFragment2 fragment;
	final List selectedFiles;
	final String targetPath;
	final TransferMonitor monitor;

	TransferSizeChecker(SftpTransferManager fileManager, SftpFragment2 fragment, List selectedFiles, String targetPath, TransferMonitor monitor) {
		this.fileManager = fileManager;
		this.fragment = fragment;
		this.selectedFiles = selectedFiles;
		this.targetPath = targetPath;
		this.monitor = monitor;
	}

	// Parses a size such as "10 MB" into bytes; an unparsable or zero size means no limit.
	private long parseSizeLimit(String settedSize) {
		// Splits on a single space, so "10 MB" gives ["10", "MB"] and 10 × 1024 × 1024 = 10485760
		// bytes; a unit other than kB, MB or GB leaves the number as bytes.
		String[] array = settedSize.split("\\ ");
		Long numberSizeLimit = 0L;
		try{
			numberSizeLimit = Long.parseLong(array[0]);
		}catch (Exception e){}
		if(array.length > 1) {
			if(array[1].equals("kB")){
				numberSizeLimit = numberSizeLimit * 1024;
			}else if(array[1].equals("MB")){
				numberSizeLimit = numberSizeLimit * 1024*1024;
			}else if(array[1].equals("GB")){
				numberSizeLimit = numberSizeLimit * 1024*1024*1024;
			}
		}
		if(numberSizeLimit == 0L){
			Logger.error("Possible incorrect settedSize") ;
			return Long.MAX_VALUE;
		}else{
			return numberSizeLimit;
		}

	}

	@Override
	public void onSizeCalculated(long bytesCount) {
		SharedPreferences prefs = AppSettings.getInstance().getPreferences();
		int arraySize = 0;
		String[] res_arr = fragment.getActivity().getResources().getStringArray(R.array.max_scp_size);
		arraySize = res_arr.length;
		// The default index is the middle entry, for example 5 / 2 = 2 for a five-entry array.
		int defaultSettedSize = arraySize / 2;
		// The stored int is an index into res_arr, not a byte count; an index outside the array
		// throws when it is read below.
		int dialogResult = prefs.getInt(fileManager.maxSizeLimitScp, defaultSettedSize);
		long scpDefSizevalue = parseSizeLimit(res_arr[dialogResult]);
		final ScpSizeConfirmListener listener = new ScpSizeConfirmListener(this);
		// Shared by both dialogs: cancelling dismisses and clears the progress dialog only if one
		// is showing.
		final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (fileManager.progressDialog != null) {
					fileManager.progressDialog.dismiss();
					fileManager.clearProgressDialog();
				}
			}
		};
		// Over the limit with ssh connections on both this pane and the other pane, the scp dialog
		// is shown and its answer goes to ScpSizeConfirmListener.
		if(bytesCount > scpDefSizevalue && (fragment.getSftpConnection().getSshConnection() != null) &&
				(fileManager.getOtherFragment(fragment).getSftpConnection().getSshConnection() != null)){
			fileManager.dialogHelper.showScpDialog(fragment, listener, onCancelListener, fileManager.getOtherFragment(fragment));
		}else if(bytesCount > scpDefSizevalue){
            fileManager.dialogHelper.showAwsS3Dialog(fragment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fileManager.transferBetweenRemoteHosts(fragment, selectedFiles, targetPath, monitor);
                }
            }, onCancelListener, fileManager.getOtherFragment(fragment));
        }else{
			// At or under the limit, for example exactly 10 MB against a 10 MB limit, the transfer
			// starts without asking.
			fileManager.transferBetweenRemoteHosts(fragment, selectedFiles, targetPath, monitor);
		}
	}

	/**
	 * Shows the generated command in an editable field; RenameDialogListener either runs the
	 * edited text in a terminal or dismisses the dialog.
	 */
	void showEditDialog(String text) {
		LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
		LinearLayout dialogView = (LinearLayout) layoutInflater.inflate(R.layout.edit_text_dialog, null);

		EditText nameInput = (EditText) dialogView.findViewById(R.id.editTextDialog);

		nameInput.setText(text);

		fileManager.dialogHelper
				.createActionDialog(fragment, R.string.script, new RenameDialogListener(this, nameInput), nameInput, dialogView);
	}
}
