/*
 * Switches the rule list in and out of search mode as the search menu item expands and collapses.
 * Each direction retints the toolbar, hides or shows the floating button, sets the fragment's
 * searching flag and posts a FlagHolder on the event bus: false on expand and true on collapse. It
 * relies on the fragment's toolbar and fab already being set.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final PortForwardingFragment fragment;

    SearchExpandListener(PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {

        // Theme id 0 gets black toolbar elements, and any other theme gets white.
        int toolbarElementColor = AppSettings.getInstance().getThemeId() == 0 ? fragment.getResources().getColor(R.color.black_alpha_100) : fragment.getResources().getColor(R.color.white);

        ToolbarTinter.tintToolbar(fragment.toolbar, toolbarElementColor);

        fragment.fab.hide(true);

        fragment.searching = true;
        EventBusProvider.getBus().post(new FlagHolder(false));
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {

        int toolbarElementColor = ThemeHelper.resolveThemeColor(fragment.getContext(), R.attr.toolbarElementColor);

        ToolbarTinter.tintToolbar(fragment.toolbar, toolbarElementColor);

        // A null query returns the empty hint to its non-search text.
        fragment.emptyViewHelper.update(fragment.items.size() == 0, null);


        fragment.fab.show(true);

        // The query is cleared, but items keeps its last filtered content until the next reload or
        // query change.
        fragment.searchQuery = "";
        fragment.searching = false;
        EventBusProvider.getBus().post(new FlagHolder(true));
        return true;
    }

}
