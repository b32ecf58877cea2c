/*
 * Handles the OK button. The text must pass the non-empty, integer and range checks in turn, and
 * only then is it handed to the dialog's change listener and the dialog closed.
 */
package com.server.auditor.ssh.client.settings;

import android.view.View;

import com.server.auditor.ssh.client.R;

class ConfirmClickListener implements View.OnClickListener {
    final EditNumberDialog dialog;

    ConfirmClickListener(EditNumberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Short-circuiting stops at the first failure, so the range check only parses text already
        // known to be an integer.
        if (dialog.editTextWatcher.validate(R.string.settings_empty_field_validation, new NonEmptyValidator(this)) &&
                dialog.editTextWatcher.validate(R.string.error_incorrect_format, new IntegerValidator(this)) &&
                dialog.editTextWatcher.validate(String.format(dialog.context.getString(R.string.error_out_of_range), dialog.minValue, dialog.maxValue), new RangeValidator(this))) {
            dialog.changeListener.onPreferenceChange(dialog.preference, dialog.editText.getEditableText().toString());
            dialog.dismissDialog();
        }
    }
}
