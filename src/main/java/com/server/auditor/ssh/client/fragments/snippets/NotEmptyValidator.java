/*
 * Accepts a string only when it is neither null nor empty, since TextUtils.isEmpty treats both as
 * empty.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NotEmptyValidator implements Validator<String> {
    final SnippetEditFragment fragment;

    NotEmptyValidator(SnippetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
