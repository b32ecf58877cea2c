/*
 * Accepts any non-empty text; both null and "" fail.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NonEmptyValidator implements Validator<String> {

    final GroupEditorFragment fragment;

    NonEmptyValidator(GroupEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(final String text) {
        return !TextUtils.isEmpty(text);
    }
}
