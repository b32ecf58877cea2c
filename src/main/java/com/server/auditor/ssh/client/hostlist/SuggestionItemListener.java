/*
 * Turns clicks on suggestion rows into calls on the fragment's listener and does nothing when no
 * listener is set. A long click passes the entry on as chosen, except for utilities entries. A
 * plain click first asks the fragment's handleItemClick, then selects the entry, holding
 * local-type entries back until storage permission is granted.
 */
package com.server.auditor.ssh.client.hostlist;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.suggestions.adapter.SuggestionsAdapter;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.utils.ConnectionChecks;

class SuggestionItemListener implements SuggestionsAdapter.OnItemActionListener {
    final SuggestionsFragment fragment;

    SuggestionItemListener(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(Suggestion item) {
        if (fragment.listener == null) return false;

        if (item.getSectionTitleRes() != R.string.utilities) {
            fragment.listener.onSuggestionChosen(item);
        }

        // The long click counts as handled even for utilities entries, which are not passed on.
        return true;
    }

    @Override
    public void onItemClick(Suggestion item) {
        if (fragment.listener == null || !fragment.handleItemClick(item)) return;

        // Entries without a connection are selected straight away.
        if (item.getConnection() == null) {
            fragment.listener.onSuggestionSelected(item);
        } else if (item.getConnection().getHostType() == HostType.local) {
            if (ConnectionChecks.hasStoragePermission(fragment.getActivity())) {
                fragment.listener.onSuggestionSelected(item);
            } else {
                // Remember the entry and open it once the permission is granted
                fragment.viewModel.setPurchase(item);
                fragment.requestPermission();
            }
        } else {
            fragment.listener.onSuggestionSelected(item);
        }
    }
}
