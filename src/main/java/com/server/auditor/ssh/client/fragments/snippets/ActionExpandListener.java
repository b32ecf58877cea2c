/*
 * Keeps the snippet fragment's toolbar and search state in step with a menu item's action view
 * opening and closing. It writes straight into the fragment's fields and posts a FlagHolder on the
 * event bus each time.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

class ActionExpandListener implements MenuItem.OnActionExpandListener {
    final BaseSnippetFragment fragment;

    ActionExpandListener(BaseSnippetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing restores the theme-resolved toolbarElementColor, while expanding picks a
        // fixed colour by theme id.
        ToolbarTinter.tintToolbar(fragment.toolbar, ThemeHelper
                .resolveThemeColor(fragment.getContext(), R.attr.toolbarElementColor));
        // Clears the filter flag and stored query, and releases the menu lock that expanding sets.
        fragment.setFilterActive(false);
        fragment.menuLocked = false;
        fragment.searchQuery = "";
        EventBusProvider.getBus().post(new FlagHolder(true));
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Theme id 0 gets a black tint while the action view is open; any other theme gets white.
        if (AppSettings.getInstance().getThemeId() == 0) {
            ToolbarTinter.tintToolbar(fragment.toolbar, fragment.getResources().getColor(R.color.black_alpha_100));
        } else {
            ToolbarTinter.tintToolbar(fragment.toolbar, fragment.getResources().getColor(R.color.white));
        }
        EventBusProvider.getBus().post(new FlagHolder(false));
        fragment.menuLocked = true;
        return true;
    }
}
