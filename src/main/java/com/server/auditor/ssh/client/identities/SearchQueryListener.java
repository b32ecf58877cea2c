/*
 * Forwards both submitted and partly typed search text to the fragment's applySearchQuery, so the
 * list filters on every keystroke as well as on submit.
 */
package com.server.auditor.ssh.client.identities;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final IdentitiesFragment fragment;

    SearchQueryListener(IdentitiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.applySearchQuery(query);
        // Returning true marks the submit as handled, so SearchView skips its default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        fragment.applySearchQuery(query);
        return true;
    }
}
