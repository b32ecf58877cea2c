/*
 * Stateless negative-button handler that only dismisses the dialog, so one shared INSTANCE serves
 * every dialog.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
