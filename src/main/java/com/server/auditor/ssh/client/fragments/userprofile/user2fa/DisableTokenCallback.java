/*
 * Confirm step of the disable flow: it takes the code typed into the prompt, blocks the dialog
 * with the progress overlay and sends the code to the disable endpoint asynchronously.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

class DisableTokenCallback implements TwoFactorFlow.PositiveCallback<String> {
    final TwoFactorDialog dialog;

    DisableTokenCallback(TwoFactorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick(String token) {
        dialog.flow.showProgress();
        RetrofitHelper.getRestInterfacev3().disable2fa(new AuthyToken(token))
                .enqueue(new Disable2faCallback(this));
    }
}
