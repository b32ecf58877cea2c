/*
 * Contract between the profile screen and its logic. The presenter gets its view through
 * attachView, then start and resume, and takes email changes, two-factor codes, cancel and service
 * results. The view supplies a lifecycle owner and display calls for each account kind and each
 * step of an email change.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import com.server.auditor.ssh.client.models.StudentAccount;
import com.server.auditor.ssh.client.models.TeamMemberAccount;
import com.server.auditor.ssh.client.models.TeamOwnerAccount;

public interface UserProfilePresenter {
    /**
     * Must come before the other calls, which use the view it stores.
     */
    void attachView(UserProfileView userProfileView);

    void start();

    void resume();

    void changeEmail(String email, String password);

    void confirmTwoFactorCode(String code);

    void cancel();

    void onServiceCallback(int resultCode, Bundle resultData);

    interface UserProfileView {
        void logout();

        /**
         * The owner that scopes account observation, so updates stop when it is destroyed.
         */
        LifecycleOwner getLifecycleOwner();

        void showEmailChange(TeamMemberAccount teamMemberAccount);

        void showUserInfo(StudentAccount studentAccount);

        void showPasswordChange(TeamOwnerAccount teamOwnerAccount);

        void showAccountLoggedOut();

        /**
         * Renewal time, hours and percent are passed as read from the account.
         */
        void showTwoFactorEnabled(boolean isProModeActive, long timeToRenewal, long hoursToRenewal, int trialPercent);

        void showTwoFactorDisabled(boolean isProModeActive, long timeToRenewal, long hoursToRenewal, int trialPercent);

        void showEmailErrors(String email, String account, String password);

        void showEmailChangeStarted();

        void showLoading(String message);

        void clearFields();

        void closeDialog();

        void showCodeProgress();

        void showError(String errorMessage);

        void hideProgress();
    }
}
