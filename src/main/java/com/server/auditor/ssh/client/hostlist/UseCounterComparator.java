/*
 * Orders hosts by use counter, highest first, breaking ties with the two comparators it is given.
 */
package com.server.auditor.ssh.client.hostlist;

import com.server.auditor.ssh.client.adapters.common.comparators.HostAliasComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostInteractionComparator;
import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

class UseCounterComparator implements Comparator<Host> {
    final SuggestionsBuilder owner;

    final HostInteractionComparator nameOrder;
    final HostAliasComparator tieBreaker;

    UseCounterComparator(SuggestionsBuilder owner, HostInteractionComparator nameOrder,
            HostAliasComparator tieBreaker) {
        this.owner = owner;
        this.nameOrder = nameOrder;
        this.tieBreaker = tieBreaker;
    }

    @Override
    public int compare(Host o1, Host o2) {
        // Arguments are swapped to sort descending: counters 5 and 2 give 2 compared to 5, that is
        // -1, so the host with 5 comes first.
        int order = Integer.valueOf(o2.getUseCounter()).compareTo(o1.getUseCounter());

        // The first tie-breaker is applied with swapped arguments, reversing its order, while the
        // second keeps its own order.
        if (order == 0) order = nameOrder.compare(o2, o1);
        if (order == 0) order = tieBreaker.compare(o1, o2);

        return order;
    }
}
