/*
 * Mirrors every search text change and submit into the fragment's searchQuery and reapplies the
 * filter at once. Both return true so the search view treats the event as handled.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final BaseSnippetFragment fragment;

    SearchQueryListener(BaseSnippetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        fragment.searchQuery = s;
        fragment.applyFilter(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        fragment.searchQuery = s;
        fragment.applyFilter(s);
        return true;
    }
}
