/*
 * Reacts to the search item opening and closing for KnownHostsFragment. Expanding tints the
 * toolbar for the theme, marks search as active and posts FlagHolder(false). Collapsing hands off
 * to exitSearchMode, which reverses those steps.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final KnownHostsFragment fragment;

    SearchExpandListener(KnownHostsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true lets the item collapse.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        fragment.exitSearchMode();
        return true;
    }

    /**
     * Theme id 0 tints the toolbar black; any other theme tints it white. Returning true lets the
     * item expand.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // tint the toolbar according to the current theme
        if (AppSettings.getInstance().getThemeId() == 0) {
            ToolbarTinter.tintToolbar(fragment.toolbar,
                    fragment.getResources()
                            .getColor(R.color.black_alpha_100));
        } else {
            ToolbarTinter.tintToolbar(fragment.toolbar,
                    fragment.getResources()
                            .getColor(R.color.white));
        }
        fragment.searchActive = true;
        EventBusProvider.getBus().post(new FlagHolder(false));
        return true;
    }
}
