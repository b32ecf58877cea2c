/*
 * Click handler for one command row: it keeps the adapter and command text and, on click, passes
 * that text to the function returned by KeyboardShortcutAdapter.getOnProItemClick.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

final class CommandClickListener
implements View.OnClickListener {
    final KeyboardShortcutAdapter owner;
    final String command;

    CommandClickListener(KeyboardShortcutAdapter keyboardShortcutAdapter, String command) {
        this.owner = keyboardShortcutAdapter;
        this.command = command;
    }

    @Override
    public final void onClick(View view) {
        KeyboardShortcutAdapter.getOnProItemClick(this.owner).invoke(this.command);
    }
}
