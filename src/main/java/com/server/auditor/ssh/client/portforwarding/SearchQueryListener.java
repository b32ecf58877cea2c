/*
 * Passes each query edit and each submit to the fragment's setSearchQuery, which filters the rule
 * list again. Returning true marks each event as handled.
 */
package com.server.auditor.ssh.client.portforwarding;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final PortForwardingFragment fragment;

    SearchQueryListener(PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.setSearchQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        fragment.setSearchQuery(query);
        return true;
    }

}
