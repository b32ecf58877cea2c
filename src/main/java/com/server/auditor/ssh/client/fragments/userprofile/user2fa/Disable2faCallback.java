/*
 * Handles the server reply to a disable request started by DisableTokenCallback, reaching the
 * dialog and its flow through that callback's fields.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class Disable2faCallback implements Callback<Void> {
    final DisableTokenCallback callback;

    Disable2faCallback(DisableTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        callback.dialog.flow.hideProgress();
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // Called without a null check, so a status listener must be set before the disable
            // flow starts.
            callback.dialog.statusListener.onStatusChanged(false);
            callback.dialog.flow.dismiss();
        } else {
            callback.dialog.handleError(response);
        }
        // Progress is cleared after every HTTP response, whether it succeeded or not.
        callback.dialog.flow.hideProgress();
    }
}
