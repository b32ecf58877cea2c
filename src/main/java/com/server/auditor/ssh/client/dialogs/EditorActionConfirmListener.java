/*
 * Lets the keyboard's Done action confirm a dialog by calling the done listener as if the positive
 * button were pressed; any other editor action is ignored.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

    class EditorActionConfirmListener implements TextView.OnEditorActionListener {
        final SftpDialogHelper host;
        final DialogInterface.OnClickListener doneListener;
        final AlertDialog dialog;

        EditorActionConfirmListener(SftpDialogHelper host, DialogInterface.OnClickListener doneListener, AlertDialog dialog) {
            this.host = host;
            this.doneListener = doneListener;
            this.dialog = dialog;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // doneListener gets the positive button, so it cannot tell this from a button tap.
                this.doneListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
            }

            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs after the listener.
            return false;
        }
    }
