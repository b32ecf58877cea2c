/*
 * Handles a dialog button click and checks the text field only while the given radio button is
 * checked. An empty field gets an error and the dialog stays open; otherwise the confirm listener
 * runs with the positive button (-1) and the dialog is dismissed.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

    class RadioEmptyCheckClickListener implements View.OnClickListener {
        final SftpDialogHelper host;
        final RadioButton checkRadio;
        final EditText input;
        final DialogInterface.OnClickListener confirmListener;
        final AlertDialog dialog;

        RadioEmptyCheckClickListener(SftpDialogHelper host, RadioButton checkRadio, EditText input, DialogInterface.OnClickListener confirmListener, AlertDialog dialog) {
            this.host = host;
            this.checkRadio = checkRadio;
            this.input = input;
            this.confirmListener = confirmListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            if (this.checkRadio.isChecked()) {
                // TextUtils.isEmpty is true only for a zero-length string, so a field holding only
                // spaces passes.
                if (TextUtils.isEmpty(this.input.getText().toString())) {
                    this.input.setError("Field can't be empty!");
                } else {
                    this.confirmListener.onClick(this.dialog, -1);
                    this.dialog.dismiss();
                }
            } else {
                this.confirmListener.onClick(this.dialog, -1);
                this.dialog.dismiss();
            }

        }
    }
