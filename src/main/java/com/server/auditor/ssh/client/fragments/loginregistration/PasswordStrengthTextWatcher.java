package com.server.auditor.ssh.client.fragments.loginregistration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands every change of the registration password to the strength view model, which scores it.
 */
class PasswordStrengthTextWatcher implements TextWatcher {
    private final RegistrationFragment fragment;

    PasswordStrengthTextWatcher(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.viewModel2.setPassword(s.toString());
    }
}
