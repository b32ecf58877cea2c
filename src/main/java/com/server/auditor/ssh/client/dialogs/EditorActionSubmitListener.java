package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

    /**
     * Maps the keyboard done key onto the dialog's positive button.
     */
    class EditorActionSubmitListener implements TextView.OnEditorActionListener {
        final SftpDialogHelper host;
        final DialogInterface.OnClickListener doneListener;
        final AlertDialog dialog;

        EditorActionSubmitListener(SftpDialogHelper host, DialogInterface.OnClickListener doneListener, AlertDialog dialog) {
            this.host = host;
            this.doneListener = doneListener;
            this.dialog = dialog;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // 6 is the IME "done" action
            if (actionId == 6) {
                // Reports -1, the positive-button code, exactly as a button press would.
                this.doneListener.onClick(this.dialog, -1);
            }

            // Returning false keeps the default editor-action handling running.
            return false;
        }
    }
