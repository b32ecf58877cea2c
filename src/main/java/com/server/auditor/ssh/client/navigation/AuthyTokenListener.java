/*
 * Passes a two-factor token entered in the dialog into the drawer activity's pending re-login.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;

class AuthyTokenListener implements TwoFactorDialog.TokenListener {
    final SshNavigationDrawerActivity activity;

    AuthyTokenListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTokenReceived(String token) {
        activity.twoFactorHelper.setLoading(true);
        // The token goes onto the shared re-login model before re-login starts, so the restarted
        // request carries it.
        activity.reloginAuthModel.setAuthyToken(token);
        activity.syncServiceHelper.startExperimentalReLogin(activity.reloginAuthModel);
    }
}
