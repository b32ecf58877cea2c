/*
 * Click handler that keeps an adapter and a command string and, on click, passes both to
 * KeyboardShortcutAdapter.dispatchItemClick rather than the getOnProItemClick function that
 * CommandClickListener uses.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

final class GroupCommandClickListener
implements View.OnClickListener {
    final KeyboardShortcutAdapter owner;
    final String command;

    GroupCommandClickListener(KeyboardShortcutAdapter keyboardShortcutAdapter, String command) {
        this.owner = keyboardShortcutAdapter;
        this.command = command;
    }

    @Override
    public final void onClick(View view) {
        KeyboardShortcutAdapter.dispatchItemClick(this.owner, this.command);
    }
}
