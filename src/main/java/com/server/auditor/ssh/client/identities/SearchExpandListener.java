/*
 * Reacts to the search menu item expanding and collapsing. It retints the fragment's toolbar,
 * hides or shows the floating menu, sets the fragment's isSearchActive flag and posts a FlagHolder
 * on the event bus, false when search opens and true when it closes. It reads and writes the
 * fragment's fields directly, so the fragment's toolbar, items and emptyViewHelper must already be
 * set when the item expands or collapses.
 */
package com.server.auditor.ssh.client.identities;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.EventBusProvider;

class SearchExpandListener implements MenuItem.OnActionExpandListener {
    final IdentitiesFragment fragment;

    SearchExpandListener(IdentitiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        int theme = AppSettings.getInstance().getThemeId();

        // Theme 0 tints the toolbar black, and any other theme tints it white.
        if(theme == 0) {
            ToolbarTinter.tintToolbar(
                    fragment.toolbar,
                    fragment.getResources().getColor(R.color.black_alpha_100));
        } else {
            ToolbarTinter.tintToolbar(
                    fragment.toolbar,
                    fragment.getResources().getColor(R.color.white));
        }


        fragment.hideFloatingMenu();
        fragment.isSearchActive = true;
        EventBusProvider.getBus().post(new FlagHolder(false));
        // Returning true lets the menu item go ahead and expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // On collapse, the toolbar goes back to the theme's toolbar element color.
        ToolbarTinter.tintToolbar(
                fragment.toolbar,
                ThemeHelper.resolveThemeColor(fragment.getContext(), R.attr.toolbarElementColor));
        // The empty state is judged again from the fragment's item count now that search is
        // closing.
        fragment.emptyViewHelper.update(fragment.items.size() == 0, null);
        fragment.showFloatingMenu();
        fragment.searchQuery = "";
        fragment.isSearchActive = false;
        EventBusProvider.getBus().post(new FlagHolder(true));
        return true;
    }
}
