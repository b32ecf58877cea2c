/*
 * Declares the change-email operations a presenter offers and the callback through which warnings,
 * errors, the two-factor step and success are reported back.
 */
package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

public interface ChangeEmailContract {

    interface ChangeEmailCallback {

        void showWarning(String s);

        void showError(String s);

        void hideProgress();

        void onTwoFactorRequired(String email, String currentPassword, String code);

        void onEmailChanged();

    }

    void changeEmail(String newEmail, String currentPassword);

    void handleResult(int resultCode, Bundle data);

    void confirmTwoFactorCode(String code);

    void refreshUser();

}
