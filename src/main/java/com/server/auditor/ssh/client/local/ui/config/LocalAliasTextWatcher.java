/*
 * Watches the local path field and switches the shell choice to custom as soon as characters are
 * typed or pasted. It moves the terminal spinner to match.
 */
package com.server.auditor.ssh.client.local.ui.config;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class LocalAliasTextWatcher extends SimpleTextWatcher {

    final LocalConfigBaseFragment localFragment;

    LocalAliasTextWatcher(LocalConfigBaseFragment localFragment) {
        this.localFragment = localFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions count; deletions and setText("") report count 0, so clearing the field
        // when the spinner selects a built-in shell does not flip it back to custom.
        if (count > 0) {
            localFragment.shellType = ShellType.CUSTOM;
            localFragment.terminalSpinner.setSelection(localFragment.shellType.ordinal());
        }
    }
}
