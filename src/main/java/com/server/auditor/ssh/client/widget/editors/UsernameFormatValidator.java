/*
 * Accepts a string only when ConnectionUriUtils.hasLocalSshUri reports true for it;
 * validateRequiredFields applies it with the incorrect-format message, after
 * RequiredFieldValidator passes.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.widget.validation.Validator;

class UsernameFormatValidator implements Validator<String> {
    final IdentityEditorLayout editorLayout;

    UsernameFormatValidator(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public boolean isValid(String s) {
        return ConnectionUriUtils.hasLocalSshUri(s);
    }
}
