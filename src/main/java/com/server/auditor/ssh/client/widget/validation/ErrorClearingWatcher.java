/*
 * On any text change, re-hides the underline of a field that started with it hidden. It does not
 * call setError, so the error text is left to the view.
 */
package com.server.auditor.ssh.client.widget.validation;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class ErrorClearingWatcher extends SimpleTextWatcher {
    final EditTextValidator validator;

    ErrorClearingWatcher(EditTextValidator editTextValidator) {
        validator = editTextValidator;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (validator.underlineEnabled) {
            validator.editText.setHideUnderline(true);
        }
    }
}
