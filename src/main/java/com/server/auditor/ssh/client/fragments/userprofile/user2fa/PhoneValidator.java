/*
 * Phone rule used by isPhoneValid: the input must be non-empty and match the platform's
 * Patterns.PHONE expression as a whole, not just contain a match.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.text.TextUtils;
import android.util.Patterns;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PhoneValidator implements Validator<String> {
    final TwoFactorFlow flow;

    PhoneValidator(TwoFactorFlow flow) {
        this.flow = flow;
    }

    @Override
    public boolean isValid(String input) {
        return !TextUtils.isEmpty(input) && Patterns.PHONE.matcher(input).matches();
    }
}
