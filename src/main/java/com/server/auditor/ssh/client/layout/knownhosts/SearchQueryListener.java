/*
 * Forwards each query edit and submit to KnownHostsFragment.applyQuery, so the list filters as the
 * user types.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final KnownHostsFragment fragment;

    SearchQueryListener(KnownHostsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true marks the submit as handled by this listener.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        fragment.applyQuery(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        fragment.applyQuery(s);
        return true;
    }
}
