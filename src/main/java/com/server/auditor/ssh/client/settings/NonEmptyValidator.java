/*
 * Rejects only the zero-length string. Text made of spaces passes here and is left to the integer
 * check that follows.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NonEmptyValidator implements Validator<String> {
    final ConfirmClickListener confirmListener;

    NonEmptyValidator(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public boolean isValid(String text) {
        return !text.isEmpty();
    }
}
