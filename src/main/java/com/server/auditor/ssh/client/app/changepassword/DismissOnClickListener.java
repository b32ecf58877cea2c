/*
 * Closes the locked-account dialog when its OK button is pressed, by cancelling it and then
 * dismissing it.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    final ChangePasswordPresenter presenter;

    DismissOnClickListener(ChangePasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }
}
