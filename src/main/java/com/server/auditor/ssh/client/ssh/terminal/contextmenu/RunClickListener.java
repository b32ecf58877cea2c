/*
 * Runs the list menu's runAction on every click with no null check, so runAction must be set
 * before any click arrives.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.View;

class RunClickListener
    implements View.OnClickListener
{
    final TerminalPopupMenu.ListMenu owner;

    RunClickListener(TerminalPopupMenu.ListMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.runAction.run();
    }
}
