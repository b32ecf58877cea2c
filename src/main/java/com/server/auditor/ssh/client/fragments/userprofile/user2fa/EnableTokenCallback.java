/*
 * Handles the server reply to the enable request: progress is cleared first, then success closes
 * the dialog and reports 2FA as on, while an error response is shown under the prompt.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EnableTokenCallback implements Callback<Void> {
    final TwoFactorDialog dialog;

    EnableTokenCallback(TwoFactorDialog dialog) {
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
            dialog.flow.dismiss();

            // The status listener is optional on this path and is skipped when unset.
            if (dialog.statusListener != null) {
                dialog.statusListener.onStatusChanged(true);
            }
        } else {
            dialog.handleError(response);
        }
    }
}
