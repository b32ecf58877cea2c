/*
 * Lets the owning panel's showPanel be passed anywhere a Runnable is expected.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

class ShowRunnable
    implements Runnable
{
    final TerminalPopupMenu.PopupPanel owner;

    ShowRunnable(TerminalPopupMenu.PopupPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showPanel();
    }
}
