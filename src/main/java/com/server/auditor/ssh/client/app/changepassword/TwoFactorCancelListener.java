/*
 * When the two-factor prompt is cancelled, it restores the saved keys and reports 0 if a code was
 * still awaited; otherwise it only reports 0.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.DialogInterface;

class TwoFactorCancelListener implements DialogInterface.OnCancelListener {

    final ChangePasswordPresenter presenter;

    TwoFactorCancelListener(ChangePasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (presenter.authCodeRequested) {
            presenter.storeKeysAndNotify(0);
        } else {
            presenter.notifyCallback(0);
        }
    }
}
