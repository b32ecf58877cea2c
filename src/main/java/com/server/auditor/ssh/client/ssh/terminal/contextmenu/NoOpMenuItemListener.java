/*
 * Menu item click listener that ignores every click and returns false, leaving the event
 * unconsumed.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.MenuItem;

final class NoOpMenuItemListener
    implements MenuItem.OnMenuItemClickListener
{
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
