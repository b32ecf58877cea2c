/*
 * Watches the account. While the premium features activity is resumed, it switches the action bar
 * to the expired title when the account is a trial with pro mode inactive.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.TrialAccount;

class PremiumExpiredObserver implements Observer<Account> {

    final TorsanoPremiumFeaturesListActivity activity;
    final ActionBar actionBar;

    PremiumExpiredObserver(TorsanoPremiumFeaturesListActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public void onChanged(Account value) {
        // A null account fails instanceof, so it never counts as expired.
        boolean isPremiumExpired = value instanceof TrialAccount
                && !value.isProModeActive();
        boolean isActivityVisible = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);

        // There is no else branch, so every other state leaves the current title unchanged.
        if (isPremiumExpired && isActivityVisible) {
            actionBar.setTitle(R.string.torsano_premium_features_action_bar_title_expired);
        }
    }
}
