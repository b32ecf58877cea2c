/*
 * Rule for the code prompt that passes any text that is neither null nor empty, with no check of
 * length or digits.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NotEmptyValidator implements Validator<String> {
    final TwoFactorFlow flow;

    NotEmptyValidator(TwoFactorFlow flow) {
        this.flow = flow;
    }

    @Override
    public boolean isValid(String input) {
        return !TextUtils.isEmpty(input);
    }
}
