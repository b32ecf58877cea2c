/*
 * Backspace-style click handler for the shortcut editor: it clears the last filled key slot and
 * drops the last command from the fragment's key list.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;

final class RemoveLastCommandListener
implements View.OnClickListener {
    final CreateShortcutsDialogFragment fragment;

    RemoveLastCommandListener(CreateShortcutsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // With an empty list there is nothing to remove, so the click does nothing, not even a
        // save-button refresh.
        if (CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() > 0) {
            KeyStyler.applyStyle("Non Terminal Light", CreateShortcutsDialogFragment.getEditKeys(this.fragment)[CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() - 1]);
            // The slot is indexed by size - 1 before removal, so with three commands slot 2 gets
            // empty text, with the flag false rather than the true used when adding; removing
            // first would clear the wrong slot.
            KeyStyler.setKey("Non Terminal Light", CreateShortcutsDialogFragment.getEditKeys(this.fragment)[CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() - 1], "", CreateShortcutsDialogFragment.getKeyValues(this.fragment).size(), false);
            CreateShortcutsDialogFragment.getKeyValues(this.fragment).remove(CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() - 1);
            CreateShortcutsDialogFragment.refreshSaveButton(this.fragment);
        }
    }
}
