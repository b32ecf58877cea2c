/*
 * Account status listener tied to the onboarding activity; its status-change callback does
 * nothing, so registering it changes nothing on screen.
 */
package com.server.auditor.ssh.client.onboarding;

class OnboardingAuthCallback implements com.server.auditor.ssh.client.app.account.AccountStatusProvider.AccountStatusListener {

    final com.server.auditor.ssh.client.onboarding.OnboardingActivity activity;

    OnboardingAuthCallback(com.server.auditor.ssh.client.onboarding.OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged() {
        // Do nothing
    }
}
