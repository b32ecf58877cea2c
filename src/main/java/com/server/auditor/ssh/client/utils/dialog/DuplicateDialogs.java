/*
 * Shows a new warning dialog asking the user to confirm repeating an action. Only the positive
 * button runs the caller's listener; Cancel has no listener and just closes the dialog.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

public class DuplicateDialogs {

    public static void showRepeatDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setTitle(R.string.repeat_dialog_title)
                .setMessage(R.string.repeat_dialog_message)
                .setPositiveButton(R.string.repeat_dialog_ok, onClickListener)
                .setNegativeButton(R.string.cancel, null);

        builder.show();
    }
}
