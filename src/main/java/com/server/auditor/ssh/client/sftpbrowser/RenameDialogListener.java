/*
 * Button handler for the editable command dialog opened by TransferSizeChecker.showEditDialog. The
 * negative button hides the soft keyboard for the input and dismisses the dialog; the positive
 * button sends the typed text to the manager to run in a terminal, then cancels the dialog.
 */
package com.server.auditor.ssh.client.sftpbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class RenameDialogListener implements DialogInterface.OnClickListener{
	final TransferSizeChecker dialogOwner;
	final EditText nameInput;

	RenameDialogListener(TransferSizeChecker dialogOwner, EditText nameInput) {
		this.dialogOwner = dialogOwner;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button, such as neutral, does nothing.
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:

				InputMethodManager imm = (InputMethodManager)
						dialogOwner.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				String title = nameInput.getText().toString();
				dialogOwner.fileManager.runCommandInTerminal(dialogOwner.fragment, title);
				dialog.cancel();
				break;
		}

	}
}
