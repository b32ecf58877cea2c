/*
 * Retries the change with the entered two-factor code. It clears authCodeRequested so a later
 * cancel does not restore the keys, rebuilds the model with the code and sends it again, then sets
 * the dialog to loading until handleChangePasswordResult clears it.
 */
package com.server.auditor.ssh.client.app.changepassword;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;

class TwoFactorCodeCallback implements TwoFactorDialog.TokenListener {

    final ChangePasswordPresenter presenter;

    TwoFactorCodeCallback(ChangePasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTokenReceived(String code) {
        presenter.authCodeRequested = false;
        ChangePasswordModel model = presenter.buildChangePasswordModel(code);
        AdapterRegistry.getInstance().getSyncServiceHelper().startChangePassword(model);
        presenter.twoFactorDialog.setLoading(true);
    }
}
