/*
 * Accepts an integer string within the dialog's inclusive min..max bounds: for 1..60, 60 passes
 * and 61 fails. It assumes the text already parsed as an integer.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RangeValidator implements Validator<String> {
    final ConfirmClickListener confirmListener;

    RangeValidator(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public boolean isValid(String text) {
        int value = Integer.valueOf(text);
        return (value >= confirmListener.dialog.minValue &
                value <= confirmListener.dialog.maxValue);
    }
}
