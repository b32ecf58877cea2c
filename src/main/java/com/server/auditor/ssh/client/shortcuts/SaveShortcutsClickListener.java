/*
 * Click handler that calls the dialog fragment's onCloseClick with no check first;
 * ValidatedSaveClickListener is the variant that validates before closing.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

final class SaveShortcutsClickListener
implements View.OnClickListener {
    final CreateShortcutsDialogFragment fragment;

    SaveShortcutsClickListener(CreateShortcutsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CreateShortcutsDialogFragment.onCloseClick(this.fragment);
    }
}
