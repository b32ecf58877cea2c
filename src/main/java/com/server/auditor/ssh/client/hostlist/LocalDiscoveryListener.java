/*
 * Reacts to network service discovery for the suggestions screen: each found service is added as a
 * local-hosts entry, and when discovery stops the refresh spinner ends and the discovery entry
 * gets its title back. Both callbacks hand their work to a fragment view with post, so the list
 * and adapter change on the UI thread.
 */
package com.server.auditor.ssh.client.hostlist;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.ListEntryFactory;
import com.server.auditor.ssh.client.nsd.LoggingDiscoveryListener;

class LocalDiscoveryListener extends LoggingDiscoveryListener {
    final SuggestionsFragment fragment;

    LocalDiscoveryListener(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        fragment.emptyTitle.post(() -> addDiscoveredService(serviceInfo));
    }

    private void addDiscoveredService(NsdServiceInfo discovered) {
        fragment.suggestionList.addHint(ListEntryFactory.fromService(discovered, R.string.local_hosts));
        // Re-runs the current query so the new entry is filtered and placed like the rest before
        // the adapter redraws.
        fragment.suggestionList.updateQuery(fragment.query);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        super.onDiscoveryStopped(serviceType);
        fragment.swipeRefresh.post(() -> {
            fragment.swipeRefresh.setRefreshing(false);
            // Stops once the fragment has no activity, before getString, which needs an attached
            // fragment.
            if (fragment.getActivity() == null) return;

            final String name = "Start Bonjour (DNS-SD) search";

            // Restore the title of the discovery entry once the search has stopped
            for (int i = 0; i < fragment.suggestionList.getVisibleItems().size(); i++) {
                Suggestion entry = fragment.suggestionList.getVisibleItems().get(i);
                if (!entry.isBusy() && name.equals(entry.getTitle())) {
                    entry.setTitle(fragment.getString(R.string.discover_local_hosts));
                    break;
                }
            }

            fragment.adapter.notifyDataSetChanged();
        });
    }
}
