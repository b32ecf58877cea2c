/*
 * One-argument function object that appends a chosen command to the shortcut editor's key list and
 * fills the matching key slot, or shows a toast when the command is already there.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ShortcutAddCommandAction
extends Lambda<Unit>
implements Function1<String, Unit> {
    final CreateShortcutsDialogFragment fragment;

    ShortcutAddCommandAction(CreateShortcutsDialogFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public final void addCommand(String command) {
        // Cancelling the toast left from an earlier tap keeps messages from piling up when the
        // user taps quickly.
        Toast toast = CreateShortcutsDialogFragment.getToast(this.fragment);
        if (toast != null) {
            toast.cancel();
        }
        // A command already in the list only shows a toast; a new command on a full list is
        // ignored with no message.
        if (!CreateShortcutsDialogFragment.getKeyValues(this.fragment).contains(command)) {
            // a group holds at most four keys
            if (CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() < 4) {
                CreateShortcutsDialogFragment.getKeyValues(this.fragment).add(command);
                // The command is added first, so size - 1 now indexes its own slot: the first
                // command fills slot 0, the fourth fills slot 3.
                KeyStyler.applyStyle("Non Terminal Light", CreateShortcutsDialogFragment.getEditKeys(this.fragment)[CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() - 1]);
                // The list size, now 1 to 4, is passed alongside the slot, e.g. 2 for the second
                // command.
                KeyStyler.setKey("Non Terminal Light", CreateShortcutsDialogFragment.getEditKeys(this.fragment)[CreateShortcutsDialogFragment.getKeyValues(this.fragment).size() - 1], command, CreateShortcutsDialogFragment.getKeyValues(this.fragment).size(), true);
            }
        } else {
            Toast.makeText(this.fragment.getActivity(), R.string.shortcut_already_in_group, 0).show();
        }
        // The save button is refreshed on every path, including the duplicate and full-list cases.
        CreateShortcutsDialogFragment.refreshSaveButton(this.fragment);
    }

    @Override
    public Unit invoke(String object) {
        this.addCommand(object);
        return Unit.INSTANCE;
    }
}
