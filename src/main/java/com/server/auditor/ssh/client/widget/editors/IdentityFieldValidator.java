/*
 * Accepts a string as valid exactly when ConnectionUriUtils.hasLocalSshUri returns true for it,
 * and keeps a reference to the IdentityEditorLayout it was built for.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.widget.validation.Validator;

class IdentityFieldValidator implements Validator<String> {

    final IdentityEditorLayout editor;

    IdentityFieldValidator(IdentityEditorLayout layout) {
        editor = layout;
    }

    @Override
    public boolean isValid(String s) {
        return ConnectionUriUtils.hasLocalSshUri(s);
    }
}
