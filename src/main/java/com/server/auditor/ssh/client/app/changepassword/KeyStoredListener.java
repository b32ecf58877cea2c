/*
 * Sends the password change once both new keys exist. handleCryptoSpecs clears both keys and hands
 * this listener to both key writers. A call that finds both keys set in settings builds the model
 * without a two-factor code and starts the request.
 */
package com.server.auditor.ssh.client.app.changepassword;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;

class KeyStoredListener implements com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener {

    final ChangePasswordPresenter presenter;

    KeyStoredListener(ChangePasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onKeyStored() {
        if (AppSettings.getInstance().getEncryptionKey() != null && AppSettings.getInstance().getHmacKey() != null) {
            ChangePasswordModel model = presenter.buildChangePasswordModel(null);
            AdapterRegistry.getInstance().getSyncServiceHelper().startChangePassword(model);
        }
    }
}
