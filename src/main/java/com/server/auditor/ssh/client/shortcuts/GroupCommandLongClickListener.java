/*
 * Long-click handler that acts like CommandLongClickListener: it hands the view and its stored
 * command to KeyboardShortcutAdapter.dispatchItemLongClick and returns whether that consumed the
 * event.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

final class GroupCommandLongClickListener
implements View.OnLongClickListener {
    final KeyboardShortcutAdapter owner;
    final String command;

    GroupCommandLongClickListener(KeyboardShortcutAdapter keyboardShortcutAdapter, String command) {
        this.owner = keyboardShortcutAdapter;
        this.command = command;
    }

    @Override
    public final boolean onLongClick(View view) {
        KeyboardShortcutAdapter adapter = this.owner;
        return KeyboardShortcutAdapter.dispatchItemLongClick(adapter, view, this.command);
    }
}
