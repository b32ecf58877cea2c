package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.userprofile.user2fa.AuthyTokenDialog;

/**
 * Resumes relogin with a two-factor token.
 */
class AuthyTokenListener implements AuthyTokenDialog.AuthyTokenCallback {
    final SshNavigationDrawerActivity activity;

    AuthyTokenListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTokenEntered(String token) {
        // Marked in progress before the request, and the token is stored in the shared auth model
        // that relogin sends.
        activity.twoFactorHelper.setInProgress(true);
        activity.reloginAuthModel.setAuthyToken(token);
        activity.syncServiceHelper.startExperimentalReLogin(activity.reloginAuthModel);
    }
}
