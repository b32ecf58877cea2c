/*
 * Picks which onboarding layout the activity shows each time the observed account changes. Trial
 * accounts, and premium accounts with a negative time to renewal, get the subscribe layout. Any
 * other value, including null, gets the create-account layout.
 */
package com.server.auditor.ssh.client.onboarding;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.PremiumAccount;
import com.server.auditor.ssh.client.models.TrialAccount;

class OnboardingAccountObserver implements Observer<Account> {

    final com.server.auditor.ssh.client.onboarding.OnboardingActivity activity;

    OnboardingAccountObserver(com.server.auditor.ssh.client.onboarding.OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Account account) {
        if (account instanceof TrialAccount) {
            activity.showSubscribeLayout();
        } else if (account instanceof PremiumAccount) {
            // A negative value sends the account to the subscribe layout, the same as a trial.
            // Zero or any positive value reaches the exception below, so this observer must never
            // receive a premium account that still has time left.
            if (((PremiumAccount) account).getTimeToRenewal() < 0) {
                activity.showSubscribeLayout();
            } else {
                throw new IllegalStateException("It is not defined to show this screen for premium account.");
            }
        } else {
            activity.showCreateAccountLayout();
        }
    }
}
