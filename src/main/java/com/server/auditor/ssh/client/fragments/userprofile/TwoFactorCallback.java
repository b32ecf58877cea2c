/*
 * Passes a two-factor token from the dialog to the presenter of the profile fragment given at
 * construction, which confirms the code.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;

class TwoFactorCallback implements TwoFactorDialog.TokenListener {
    final UserProfileFragment owner;

    TwoFactorCallback(UserProfileFragment userProfileFragment) {
        owner = userProfileFragment;
    }

    @Override
    public void onTokenReceived(String token) {
        owner.presenter.confirmTwoFactorCode(token);
    }
}
