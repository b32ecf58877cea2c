/*
 * Treats a clicked view's tag as its menu item: when the tag is a MenuItem and a click listener is
 * set, that item is passed on, and any other tag is ignored.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.MenuItem;
import android.view.View;

class TagClickListener
    implements View.OnClickListener
{
    final TerminalPopupMenu.ActionItem owner;

    TagClickListener(TerminalPopupMenu.ActionItem owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getTag() instanceof MenuItem)
        {
            if (owner.clickListener != null)
            {
                owner.clickListener.onMenuItemClick( (MenuItem) v.getTag() );
            }
        }
    }
}
