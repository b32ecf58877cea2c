/*
 * Accepts text that Integer.valueOf parses as a decimal int with an optional sign. "42" and "-7"
 * pass, while "4.2" fails and so does "2147483648", which is beyond int range.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class IntegerValidator implements Validator<String> {
    final ConfirmClickListener confirmListener;

    IntegerValidator(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public boolean isValid(String text) {
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
