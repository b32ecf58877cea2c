/*
 * Always fails validation, which makes the validator show its error; as a side effect it moves
 * focus to the activity's old password field.
 */
package com.server.auditor.ssh.client.app.changepassword;

import com.server.auditor.ssh.client.widget.validation.Validator;

class OldPasswordFocusValidator implements Validator<String> {

    final ChangePasswordCallback callback;

    OldPasswordFocusValidator(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isValid(String s) {
        callback.activity.oldPasswordField.requestFocus();
        return false;
    }
}
