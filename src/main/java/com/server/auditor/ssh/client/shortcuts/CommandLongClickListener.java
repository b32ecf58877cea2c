/*
 * Long-click handler that keeps an adapter and a command string and hands the pressed view and
 * that string to KeyboardShortcutAdapter.dispatchItemLongClick, returning its result as whether
 * the long click was consumed.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

final class CommandLongClickListener
implements View.OnLongClickListener {
    final KeyboardShortcutAdapter owner;
    final String command;

    CommandLongClickListener(KeyboardShortcutAdapter keyboardShortcutAdapter, String command) {
        this.owner = keyboardShortcutAdapter;
        this.command = command;
    }

    @Override
    public final boolean onLongClick(View view) {
        KeyboardShortcutAdapter adapter = this.owner;
        return KeyboardShortcutAdapter.dispatchItemLongClick(adapter, view, this.command);
    }
}
