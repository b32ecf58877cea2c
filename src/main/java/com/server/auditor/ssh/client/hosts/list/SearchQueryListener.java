/*
 * Sends each query change and each submitted query to owner.applySearchQuery, so the list filters
 * while typing; returning true marks each event handled.
 */
package com.server.auditor.ssh.client.hosts.list;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener{

    final HostListFragment owner;

    SearchQueryListener(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        owner.applySearchQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        owner.applySearchQuery(query);
        return true;
    }
}
