/*
 * Handles the server reply to phone registration: success moves the same dialog to the code
 * prompt, whose confirm enables 2FA, and an error body is parsed to show its message under the
 * phone field.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegisterCellPhoneErrorModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterPhoneCallback implements Callback<Void> {
    final TwoFactorDialog dialog;

    RegisterPhoneCallback(TwoFactorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        dialog.flow.hideProgress();
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        dialog.flow.hideProgress();
        if (response.isSuccessful()) {
            // showAuthyCodePrompt removes the phone watcher, clears the field and installs new
            // button handlers, so the code step reuses this dialog and its field.
            dialog.flow.showAuthyCodePrompt(new EnableAfterPhoneCallback(this));
        } else {
            try {
                // errorBody is read as a string and parsed into the phone error model; a missing
                // body or bad JSON lands in the catch below.
                RegisterCellPhoneErrorModel errorModel = dialog.serializer
                        .fromJson(response.errorBody().string(), RegisterCellPhoneErrorModel.class);
                // A phone-specific message takes priority over the general error text.
                if (errorModel.isCellPhoneError()) {
                    dialog.flow.showError(errorModel.getCellPhoneError());
                } else {
                    dialog.flow.showError(errorModel.getError());
                }
            } catch (Exception e) {
                // On any read or parse failure the prompt shows no error and only the stack trace
                // is printed.
                e.printStackTrace();
            }
        }
    }
}
