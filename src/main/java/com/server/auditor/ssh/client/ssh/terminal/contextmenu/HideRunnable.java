/*
 * Lets the owning panel's hidePanel be passed anywhere a Runnable is expected.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

class HideRunnable
    implements Runnable
{
    final TerminalPopupMenu.PopupPanel owner;

    HideRunnable(TerminalPopupMenu.PopupPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.hidePanel();
    }
}
