/*
 * Keeps the host list's toolbar in step with the search action. Expanding the action tints the
 * toolbar for search, shows the search view, marks search active and posts FlagHolder(false) on
 * the event bus. Collapsing it restores the theme's tint, updates the empty placeholder, shows the
 * title again, clears the query and posts FlagHolder(true). Both callbacks return true, so the
 * menu item is allowed to expand or collapse.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

class SearchActionListener implements MenuItem.OnActionExpandListener{

    final HostListFragment owner;

    SearchActionListener(HostListFragment owner) {
        this.owner = owner;
    }
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        int color = ThemeHelper.resolveThemeColor(owner.getContext(), R.attr.toolbarElementColor);
        ToolbarTinter.tintToolbar(owner.toolbar, color);
        // The placeholder shows only when the adapter holds no rows.
        owner.placeholder.update(owner.hostsAdapter.getItemCount() == 0, null);
        owner.setTitleVisible(true);

        owner.searchQuery = "";
        owner.searchActive = false;

        EventBusProvider.getBus().post(new FlagHolder(true));
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        int theme = AppSettings.getInstance().getThemeId();
        // Theme id 0 gets a black tint, and any other theme gets white.
        if (theme == 0) {
            ToolbarTinter.tintToolbar(owner.toolbar, owner.getResources().getColor(R.color.black_alpha_100));
        } else {
            ToolbarTinter.tintToolbar(owner.toolbar, owner.getResources
                    ().getColor(R.color.white));
        }

        owner.setSearchViewVisible(true);
        owner.searchActive = true;
        EventBusProvider.getBus().post(new FlagHolder(false));
        return true;
    }
}
