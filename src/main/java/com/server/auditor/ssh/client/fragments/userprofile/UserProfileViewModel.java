/*
 * A ViewModel that is the profile presenter and also the callback for account status and email
 * changes. Its constructor builds an account info presenter from app preferences and key storage
 * and a change-email presenter from key storage, both reporting back to it. start and resume
 * observe the account status under the view's lifecycle owner after dropping earlier observers.
 * Email and two-factor requests show progress, then delegate, and every callback is routed to the
 * attached view, which must be set first.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.account.AccountInfoPresenter;
import com.server.auditor.ssh.client.app.account.AccountStatusProvider;
import com.server.auditor.ssh.client.app.account.ChangeEmailContract;
import com.server.auditor.ssh.client.app.account.ChangeEmailPresenter;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.keystore.SecureStorage;

public final class UserProfileViewModel extends ViewModel implements
        UserProfilePresenter,
        AccountStatusProvider.AccountStatusListener,
        ChangeEmailContract.ChangeEmailCallback {

    /**
     * The last observed LiveData is kept so its observers can be removed before observing again.
     */
    private LiveData<Account> accountLiveData;
    private UserProfilePresenter.UserProfileView view;
    private final AccountStatusProvider accountRepository;
    private final ChangeEmailContract emailRepository;

    @Override
    public void attachView(UserProfileView userProfileView) {
        this.view = userProfileView;
    }


    public UserProfileViewModel() {
        AppSettings instance = AppSettings.getInstance();
        AppPreferences preferences = instance.getPreferences();
        AppSettings storage = AppSettings.getInstance();
        SecureStorage keyStorage = storage.getKeyStorage();

        this.accountRepository = new AccountInfoPresenter(preferences, keyStorage, this);
        storage = AppSettings.getInstance();
        keyStorage = storage.getKeyStorage();
        this.emailRepository = new ChangeEmailPresenter(keyStorage, this);
    }

    // Gives the account observer access to the attached view.
    public static final UserProfilePresenter.UserProfileView getView(UserProfileViewModel viewModel) {
        return viewModel.view;
    }

    private final void observeAccount() {
        // Dropping observers for the owner before re-observing keeps one observer: start followed
        // by resume leaves a single UserAccountObserver rather than two.
        LiveData<Account> previousLiveData = this.accountLiveData;
        if (previousLiveData != null) {
            previousLiveData.removeObservers(view.getLifecycleOwner());
        }

        LiveData accountStatus = this.accountRepository.getAccountStatus();
        accountStatus.observe(view.getLifecycleOwner(), new UserAccountObserver(this));
        this.accountLiveData = accountStatus;
    }

    @Override
    public void start() {
        this.observeAccount();
    }

    @Override
    public void resume() {
        this.observeAccount();
    }

    @Override
    public void changeEmail(String newEmail, String password) {
        view.showLoading("Loading\u2026 Please wait.");
        this.emailRepository.changeEmail(newEmail, password);
    }

    @Override
    public void confirmTwoFactorCode(String code) {
        view.showCodeProgress();
        this.emailRepository.confirmTwoFactorCode(code);
    }

    @Override
    public void cancel() {
        this.emailRepository.refreshUser();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Refreshes account status when the ViewModel is cleared.
        this.accountRepository.refresh();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle data) {
        // A missing action becomes the empty string, which matches neither branch, so nothing
        // happens.
        String action = data.getString("bundle_action", "");

        if ("action_logout".equals(action)) {
            view.logout();
        } else if ("action_change_email".equals(action)) {
            view.showEmailChangeStarted();
            // The view is told the change started before the result is passed to the email
            // presenter.
            this.emailRepository.handleResult(resultCode, data);
        }
    }

    @Override
    public void onTwoFactorRequired(String email, String emailErrorMessage, String passwordErrorMessage) {
        view.showEmailErrors(email, emailErrorMessage, passwordErrorMessage);
    }

    @Override
    public void showWarning(String email) {
        // A warning reuses the error display with both error messages empty.
        view.showEmailErrors(email, "", "");
    }

    @Override
    public void showError(String string) {
        view.showError(string);
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void onEmailChanged() {
        // A finished email change closes the dialog.
        view.closeDialog();
    }

    @Override
    public void onStatusChanged() {
        // A status change clears the entered fields.
        view.clearFields();
    }
}
