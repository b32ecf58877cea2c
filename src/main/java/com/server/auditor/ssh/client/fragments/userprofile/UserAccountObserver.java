/*
 * Turns each account value from LiveData into at most one call on the view model's attached view.
 * A null value is ignored. AccountFlagDefault shows the logged-out state and AccountFlagOff shows
 * nothing. Premium and trial accounts pass their pro-mode flag, renewal time, hours and percent.
 * Team member, team owner and student accounts each get their own view method, and any other kind
 * produces no call.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import timber.log.Timber;
import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.AccountFlagDefault;
import com.server.auditor.ssh.client.models.AccountFlagOff;
import com.server.auditor.ssh.client.models.PremiumAccount;
import com.server.auditor.ssh.client.models.StudentAccount;
import com.server.auditor.ssh.client.models.TeamMemberAccount;
import com.server.auditor.ssh.client.models.TeamOwnerAccount;
import com.server.auditor.ssh.client.models.TrialAccount;


final class UserAccountObserver<T> implements Observer<Account> {
    final UserProfileViewModel presenter;


    @Override
    public final void onChanged(Account account) {
        // Null emissions are dropped without touching the view.
        if (account != null) {
            String message = "on observe useraccount is " + account;
            Timber.d(message, new Object[0]);
            if (!(account instanceof AccountFlagDefault)) {
                // An AccountFlagOff value passes this check as false and so reaches no view call
                // at all.
                if (!(account instanceof AccountFlagOff)) {
                    if (account instanceof PremiumAccount) {
                        UserProfilePresenter.UserProfileView
                                view = UserProfileViewModel.getView(this.presenter);
                        boolean isProModeActive = account.isProModeActive();
                        // Premium accounts go to showTwoFactorEnabled, while trial accounts below
                        // go to showTwoFactorDisabled with the same four values.
                        view.showTwoFactorEnabled(isProModeActive, ((PremiumAccount) account).getTimeToRenewal(), ((PremiumAccount) account).getHoursToRenewal(), ((PremiumAccount) account).getPercent());
                    } else if (account instanceof TrialAccount) {
                        UserProfilePresenter.UserProfileView
                                view = UserProfileViewModel.getView(this.presenter);
                        boolean isProModeActive2 = account.isProModeActive();
                        view.showTwoFactorDisabled(isProModeActive2, ((TrialAccount) account).getTimeToRenewal(), ((TrialAccount) account).getHoursToRenewal(), ((TrialAccount) account).getPercent());
                    } else if (account instanceof TeamMemberAccount) {
                        // Team members get showEmailChange and team owners get showPasswordChange,
                        // each receiving the cast account.
                        UserProfileViewModel.getView(this.presenter).showEmailChange((TeamMemberAccount) account);
                    } else if (account instanceof TeamOwnerAccount) {
                        UserProfileViewModel.getView(this.presenter).showPasswordChange((TeamOwnerAccount) account);
                    } else if (account instanceof StudentAccount) {
                        UserProfileViewModel.getView(this.presenter).showUserInfo((StudentAccount) account);
                    }
                }
            } else {
                // Reached only for AccountFlagDefault.
                UserProfileViewModel.getView(this.presenter).showAccountLoggedOut();
            }
        }
    }

    /**
     * Only the view model is stored; the view is fetched through it on every change, so a view
     * attached later is the one used.
     */
    UserAccountObserver(UserProfileViewModel userProfileViewModel) {
        presenter = userProfileViewModel;
    }
}
