/*
 * Asks the key-generation activity to refresh one given menu item on every text change, so that
 * the item's state follows the edited field.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.MenuItem;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class MenuRefreshWatcher extends SimpleTextWatcher {

    final MenuItem menuItem;
    final SshKeyGenActivity activity;

    MenuRefreshWatcher(SshKeyGenActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateMenuItem(menuItem);
    }
}
