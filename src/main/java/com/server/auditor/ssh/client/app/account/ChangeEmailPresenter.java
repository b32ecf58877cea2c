/*
 * Drives an email change in which each public operation launches a coroutine on the main
 * dispatcher, and those coroutine classes reach this presenter's private state through the static
 * accessors below. The latest request model is kept so that a two-factor code can be added to it
 * and the same request sent again through the sync service helper. Results are handed to
 * handleResult, which processes them in a coroutine of its own.
 */
package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ChangeEmailPresenter implements ChangeEmailContract {

    private final SecureStorage keyValueStorage;
    private final ChangeEmailCallback callback;
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Starts as two empty strings, so calling confirmTwoFactorCode before any request has been
     * stored would send this placeholder with only the token filled in.
     */
    private ChangeEmailModel changeEmailModel = new ChangeEmailModel("", "");


    /**
     * Created with no parent, so every coroutine launched through the scope below runs as a child
     * of this job on the main dispatcher.
     */
    private final Job job = JobKt.Job((Job) null);
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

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

    /**
     * Gives the coroutine classes a way to send a request through the private requestChangeEmail,
     * which also records the model.
     */
    public static final void sendChangeEmailRequest(ChangeEmailPresenter presenter, ChangeEmailModel model) {
        presenter.requestChangeEmail(model);
    }


    @Override
    public void changeEmail(String newEmail, String currentPassword) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new ChangeEmailRequestCoroutine(this, currentPassword, newEmail).run(continuation));
    }

    @Override
    public void refreshUser() {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new RefreshUserCoroutine(this).run(continuation));
    }

    private void requestChangeEmail(ChangeEmailModel changeEmailModel) {
        // Stored before sending so that a later confirmTwoFactorCode reuses exactly this model.
        this.changeEmailModel = changeEmailModel;
        AdapterRegistry registry = AdapterRegistry.getInstance();
        registry.getSyncServiceHelper().requestChangeEmail(changeEmailModel);
    }

    @Override
    public void handleResult(int resultCode, Bundle data) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new HandleResultCoroutine(this, data, resultCode).run(continuation));
    }

    @Override
    public void confirmTwoFactorCode(String code) {
        // Adds the code to the last stored model and resends the whole request rather than
        // building a new one.
        changeEmailModel.setAuthyToken(code);
        requestChangeEmail(changeEmailModel);
    }

}
