/*
 * Closes the given dialog and then passes the same view click on to the wrapped listener, so that
 * listener always runs after dismissal has been requested.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.view.View;

    class DismissOnClickListener implements View.OnClickListener {
        final SftpDialogHelper host;
        final AlertDialog dialog;
        final View.OnClickListener clickListener;

        DismissOnClickListener(SftpDialogHelper host, AlertDialog dialog, View.OnClickListener clickListener) {
            this.host = host;
            this.dialog = dialog;
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
            this.clickListener.onClick(view);
        }
    }
