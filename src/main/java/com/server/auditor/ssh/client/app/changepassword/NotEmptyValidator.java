/*
 * Accepts a string unless TextUtils.isEmpty reports it as null or zero-length, so whitespace alone
 * passes; used for the required-field check on both passwords.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NotEmptyValidator implements Validator<String> {

    final ChangePasswordActivity activity;

    NotEmptyValidator(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
