/*
 * Orders snippets so port-knocking items come after all others, and items of the same kind
 * alphabetically by title, ignoring case.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetTitleComparator implements Comparator<SnippetItem> {

    @Override
    public int compare(SnippetItem first, SnippetItem second) {
        int result = 0;

        if (second instanceof PortKnockingItem) result--;
        // When both items are port-knocking items the two steps cancel to 0, so they also fall
        // through to the title comparison.
        if (first instanceof PortKnockingItem) result++;

        if (result == 0) {
            return first.getTitle().compareToIgnoreCase(second.getTitle());
        } else {
            return result;
        }
    }
}
