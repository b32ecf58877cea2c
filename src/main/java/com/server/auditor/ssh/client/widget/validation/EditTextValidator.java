/*
 * Checks a MaterialEditText's trimmed text with a Validator and shows the error on failure. A
 * field whose underline was hidden at construction shows it while invalid, and
 * ErrorClearingWatcher hides it again once the user types.
 */
package com.server.auditor.ssh.client.widget.validation;

import com.rengwuxian.materialedittext.MaterialEditText;

public class EditTextValidator {
    MaterialEditText editText;
    /**
     * Holds the initial isHideUnderline value, not whether an underline is drawn.
     */
    final boolean underlineEnabled;

    public EditTextValidator(MaterialEditText materialEditText) {
        editText = materialEditText;
        underlineEnabled = materialEditText.isHideUnderline();
    }

    private void showError(String error, boolean isValid) {
        if (!isValid) {
            if (underlineEnabled) {
                editText.setHideUnderline(false);
            }
            editText.setError(error);
            editText.addTextChangedListener(new ErrorClearingWatcher(this));
        } else if (underlineEnabled) {
            editText.setHideUnderline(true);
        }
    }

    public boolean validate(Validator<String> validator) {
        return validate(null, validator);
    }

    public boolean validate(int errorRes, Validator<String> validator) {
        return validate(editText.getResources().getString(errorRes), validator);
    }

    public boolean validate(String error, Validator<String> validator) {
        // A null validator fails without touching the view.
        if (validator == null) {
            return false;
        }
        // The text is trimmed, so a value of only spaces reaches the validator as an empty string.
        boolean isValid = validator.isValid(editText.getText().toString().trim());
        showError(error, isValid);
        return isValid;
    }
}
