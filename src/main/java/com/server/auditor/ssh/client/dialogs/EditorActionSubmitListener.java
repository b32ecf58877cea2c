/*
 * Maps the Done action of a text field onto the dialog's positive button by calling the done
 * listener with the dialog and BUTTON_POSITIVE; any other action id does nothing.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Reports the positive button, exactly as a button press would.
                this.doneListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            }

            // False tells the framework the action was not handled here, so its default behaviour
            // for Done still follows the call.
            return false;
        }
    }
