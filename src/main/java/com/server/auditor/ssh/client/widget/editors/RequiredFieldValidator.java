/*
 * Accepts a string only when it is neither null nor empty; validateRequiredFields runs it with the
 * required-field message, before the format check.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredFieldValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    RequiredFieldValidator(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
