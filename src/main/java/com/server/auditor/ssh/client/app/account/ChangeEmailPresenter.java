package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;

import kotlinx.coroutines.E;
import kotlinx.coroutines.F;
import kotlinx.coroutines.Ha;
import kotlinx.coroutines.U;
import kotlinx.coroutines.la;

/**
 * Each public entry point starts a coroutine on its own scope, so calls return immediately and
 * results arrive through the callback.
 */
public final class ChangeEmailPresenter implements ChangeEmailContract {

    private final SecureStorage keyValueStorage;
    private final ChangeEmailCallback callback;
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Starts empty and is replaced by every request, so confirmTwoFactorCode reuses whatever was
     * sent last.
     */
    private ChangeEmailModel changeEmailModel = new ChangeEmailModel("", "");


    /**
     * One job is the parent of every coroutine started here, so cancelling it stops all pending
     * work of this presenter.
     */
    private final la job = Ha.a(null, 1, null);
    private final E scope = F.a(U.c().plus(job));

    public ChangeEmailPresenter(SecureStorage keyValueStorage, ChangeEmailCallback callback) {
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
    }

    // Accessors used by the coroutine classes of this package.
    public static final ChangeEmailCallback getCallback(ChangeEmailPresenter presenter) {
        return presenter.callback;
    }

    public static final com.google.gson.Gson getGson(ChangeEmailPresenter presenter) {
        return presenter.gson;
    }

    public static final SecureStorage getKeyValueStorage(ChangeEmailPresenter presenter) {
        return presenter.keyValueStorage;
    }

    public static final ChangeEmailModel getChangeEmailModel(ChangeEmailPresenter presenter) {
        return presenter.changeEmailModel;
    }

    public static final void sendChangeEmailRequest(ChangeEmailPresenter presenter, ChangeEmailModel model) {
        presenter.requestChangeEmail(model);
    }


    @Override
    public void changeEmail(String newEmail, String currentPassword) {
        // Hands the password and new email to a coroutine that builds the model and then calls
        // sendChangeEmailRequest.
        kotlinx.coroutines.d_2.a(scope, null, null, new ChangeEmailRequestCoroutine(this, currentPassword, newEmail, null), 3, null);
    }

    @Override
    public void refreshUser() {
        kotlinx.coroutines.d_2.a(scope, null, null, new RefreshUserCoroutine(this, null), 3, null);
    }

    private void requestChangeEmail(ChangeEmailModel changeEmailModel) {
        // Stored before sending so a later two-factor confirmation can resend the same email and
        // password with the token added.
        this.changeEmailModel = changeEmailModel;
        AdapterRegistry registry = AdapterRegistry.getInstance();
        registry.getSyncServiceHelper().requestChangeEmail(changeEmailModel);
    }

    @Override
    public void handleResult(int resultCode, Bundle data) {
        kotlinx.coroutines.d_2.a(scope, null, null, new HandleResultCoroutine(this, data, resultCode, null), 3, null);
    }

    @Override
    public void confirmTwoFactorCode(String code) {
        // Mutates the last stored model in place; if no request was made yet, the empty model is
        // sent with only the token set.
        changeEmailModel.setAuthyToken(code);
        requestChangeEmail(changeEmailModel);
    }

}
