/*
 * Runs the owning action item's action when its view is clicked, but only while that item's
 * actionListener field is non-null.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.View;

class ActionClickListener
    implements View.OnClickListener
{
    final TerminalPopupMenu.ActionItem owner;

    ActionClickListener(TerminalPopupMenu.ActionItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if (owner.actionListener != null)
        {
            owner.action.run();
        }
    }
}
