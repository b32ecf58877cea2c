/*
 * Builds the flat suggestions list and picks the frequent hosts from the saved hosts and history
 * passed in. Every saved host becomes a suggestion, followed by each history entry not already
 * present. The frequent hosts are the top three with a positive use counter in
 * UseCounterComparator order, which HostsLoader hands on to HostListBuilder.
 */
package com.server.auditor.ssh.client.hostlist;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.comparators.HostAliasComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostInteractionComparator;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.ListEntryFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SuggestionsBuilder {
    private final List<Host> frequentHosts;
    private final List<Suggestion> suggestions = new ArrayList<>();

    SuggestionsBuilder(List<Host> hosts, List<UsedHost> used) {
        frequentHosts = pickFrequentHosts(hosts);

        suggestions.clear();
        suggestions.addAll(ListEntryFactory.fromConnections(hosts, R.string.suggestions));
        // Since suggestions grows as entries are added, a history entry repeated in the list is
        // added only once; the check calls the history entry's equals on each suggestion's
        // connection.
        for (UsedHost entry :  used)
            if (!containsSuggestion(suggestions, entry))
                suggestions.add(ListEntryFactory.fromConnection(entry, R.string.suggestions));
    }

    List<Host> getFrequentHosts() {
        return frequentHosts;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    private boolean containsSuggestion(List<Suggestion> items, UsedHost suggestion) {
        for (Suggestion item : items)
            if (suggestion.equals(item.getConnection()))
                return true;
        return false;
    }

    // Up to three hosts with a positive use counter, most used first
    private List<Host> pickFrequentHosts(List<Host> hosts) {
        final HostAliasComparator tieBreaker = new HostAliasComparator();
        final HostInteractionComparator nameOrder = new HostInteractionComparator();

        // Sorting a copy leaves the caller's host list in its own order.
        List<Host> hostsCopy = new ArrayList<>(hosts.size());
        hostsCopy.addAll(hosts);

        Collections.sort(hostsCopy, new UseCounterComparator(this, nameOrder, tieBreaker));

        List<Host> frequent = new ArrayList<>();
        for (Host nextHost : hostsCopy) {
            // Hosts with a zero or negative counter are skipped, so counters 5, 0 and 2 sort to 5,
            // 2, 0 and give just two frequent hosts.
            if (nextHost.getUseCounter() <= 0) continue;
            if (frequent.size() < 3) frequent.add(nextHost);
            else break;
        }
        return frequent;
    }
}
