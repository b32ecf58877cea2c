/*
 * Copies each edit of the email field into the TeamCreationFragment's view model, so the submit
 * handlers read the current text from there.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

import kotlin.jvm.internal.Intrinsics;

public final class EmailTextWatcher extends SimpleTextWatcher {
    final TeamCreationFragment owner;

    EmailTextWatcher(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        // The write is skipped when the text already equals the stored value, and a null editable
        // stores the empty string.
        if (editable == null || !Intrinsics.areEqual(editable.toString(), this.owner.getViewModel().getValue())) {
            TeamInvitationViewModel viewModel = this.owner.getViewModel();
            String value = "";
            if (editable != null) {
                String text = editable.toString();
                if (text != null) {
                    value = text;
                }
            }
            viewModel.setValue(value);
        }
    }
}
