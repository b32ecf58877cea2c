/*
 * Orders hosts so that those with an interaction date come first, with dates in descending string
 * order. Hosts with no date come last, and equal dates or two missing dates fall back to ascending
 * id.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostInteractionComparator implements Comparator<Host> {
    @Override
    public int compare(Host first, Host second) {

        boolean firstIsEmpty = TextUtils.isEmpty(first.getInteractionDate());
        boolean secondIsEmpty = TextUtils.isEmpty(second.getInteractionDate());
        // Two hosts without a date keep a stable order by id: ids 5 and 9 give 5 first.
        if (firstIsEmpty && secondIsEmpty) {
            return Long.valueOf(first.getId()).compareTo(second.getId());
        } else if (!firstIsEmpty && !secondIsEmpty) {
            if (second.getInteractionDate().equals(first.getInteractionDate())) {
                return Long.valueOf(first.getId()).compareTo(second.getId());
            } else {
                // The order is reversed by comparing the second date with the first, so the
                // greater string sorts first.
                return second.getInteractionDate().compareTo(first.getInteractionDate());
            }
        } else if (firstIsEmpty) {
            return 1;
        } else {
            return -1;
        }
    }
}
