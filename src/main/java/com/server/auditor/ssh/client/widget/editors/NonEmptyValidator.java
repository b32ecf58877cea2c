/*
 * Validator that accepts a string only when TextUtils.isEmpty reports it neither null nor empty;
 * validateNonEmpty passes it to the username field's validator.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NonEmptyValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    NonEmptyValidator(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
