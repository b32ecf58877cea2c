/*
 * Forwards a list row click to the menu's click listener as a MenuItem, found by position in the
 * list adapter, so the adapter's items must be MenuItems. Clicks are dropped when no listener is
 * set.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener
    implements AdapterView.OnItemClickListener
{
    final TerminalPopupMenu.ListMenu owner;

    ListItemClickListener(TerminalPopupMenu.ListMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        MenuItem item = (MenuItem) owner.listView.getAdapter().getItem(i);
        if (owner.clickListener != null)
        {
            owner.clickListener.onMenuItemClick(item);
        }
    }
}
