/*
 * Text watcher that asks the activity to recompute the save menu item's icon alpha whenever the
 * watched text changes.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.MenuItem;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class MenuItemTextWatcher extends SimpleTextWatcher {
    final SshKeyManagerChangeActivity activity;
    final MenuItem menuItem;

    MenuItemTextWatcher(SshKeyManagerChangeActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every change, whatever its start, before or count, so the alpha tracks the
        // current text.
        activity.updateSaveIconAlpha(menuItem);
    }
}
