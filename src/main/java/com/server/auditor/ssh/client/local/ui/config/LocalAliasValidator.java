/*
 * Decides whether the local path field may be empty: only the custom shell requires a path, since
 * built-in shells get a default path when saving.
 */
package com.server.auditor.ssh.client.local.ui.config;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class LocalAliasValidator implements Validator<String> {

    final LocalConfigBaseFragment localFragment;

    LocalAliasValidator(LocalConfigBaseFragment localFragment) {
        this.localFragment = localFragment;
    }

    @Override
    public boolean isValid(String value) {
        // Example: BASH with "" passes, since getLocalPath2 supplies the bash binary path; CUSTOM
        // with "" fails, and validateInput shows the required-field error.
        return localFragment.shellType != ShellType.CUSTOM || !TextUtils.isEmpty(value);
    }
}
