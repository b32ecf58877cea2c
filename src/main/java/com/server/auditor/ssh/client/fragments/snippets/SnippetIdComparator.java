/*
 * Orders snippets so port-knocking items come after all others, and items of the same kind by id
 * from highest to lowest.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetIdComparator implements Comparator<SnippetItem> {

    @Override
    public int compare(SnippetItem first, SnippetItem second) {
        int result = 0;

        if (second instanceof PortKnockingItem) result--;
        if (first instanceof PortKnockingItem) result++;

        if (result == 0) {
            // The arguments are swapped for descending order: ids 3 and 7 put 7 first.
            return ((Long) second.getId()).compareTo(first.getId());
        } else {
            return result;
        }
    }
}
