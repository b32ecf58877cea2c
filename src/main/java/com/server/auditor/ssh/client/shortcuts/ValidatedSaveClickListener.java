/*
 * Save button handler that closes the dialog only when the fragment's tryCreateShortcut reports
 * success; otherwise it leaves the dialog open and shows the empty-shortcut error toast.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;

final class ValidatedSaveClickListener
implements View.OnClickListener {
    final CreateShortcutsDialogFragment fragment;

    ValidatedSaveClickListener(CreateShortcutsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (CreateShortcutsDialogFragment.tryCreateShortcut(this.fragment)) {
            CreateShortcutsDialogFragment.onCloseClick(this.fragment);
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.fragment.getContext(), R.string.shortcuts_edit_empty_error_toast, 0).show();
        }
    }
}
