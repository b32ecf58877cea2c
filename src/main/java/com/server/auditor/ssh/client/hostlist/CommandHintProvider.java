/*
 * Keeps the suggestion entries shown under a query box and rebuilds them, with section headers,
 * each time the query changes. setItems and addHint fill the hint and source lists. updateQuery
 * lowercases and splits the query, fits the built-in ssh, mosh and telnet command hints to the
 * first token, then narrows a working list token by token and rebuilds the visible rows from what
 * is left. The filtering flag picks the path: when off, every source item is shown whatever the
 * query; when on, only hints that match every token remain.
 */
package com.server.auditor.ssh.client.hostlist;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.ListEntryFactory;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.SectionHeaderEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CommandHintProvider {
    private static final Suggestion sshHint = ListEntryFactory.fromCommand("ssh [user@]host[:port]", R.string.suggestions, "ssh ");
    private static final Suggestion moshHint = ListEntryFactory.fromCommand("mosh [user@]host[:port]", R.string.suggestions, "mosh ");
    private static final Suggestion telnetHint = ListEntryFactory.fromCommand("telnet [-l user] host [port]", R.string.suggestions, "telnet ");
    /**
     * Shared empty token array used for an empty query, so getTokens returns it rather than null
     * after that.
     */
    private static final String[] emptyArgs = {};

    private final List<Suggestion> hints = new ArrayList<>();
    private final List<Suggestion> items = new ArrayList<>();

    private final List<Suggestion> sourceItems = new ArrayList<>();
    /**
     * Working list that filterItems narrows in place, so within one updateQuery each token starts
     * from what the previous token left.
     */
    private final List<Suggestion> filteredItems = new ArrayList<>();

    private String[] tokens = null;
    private boolean filtering;

    // Inserts a section header whenever the section of the appended item changes
    private void appendVisibleItem(Suggestion item) {
        if (items.size() != 0) {
            Suggestion last = items.get(items.size() - 1);
            // An item with section 0 joins the current group without a header; the empty-list case
            // skips this check, so a first item with section 0 still gets a header built from 0.
            if (last.getSectionTitleRes() == item.getSectionTitleRes() || item.getSectionTitleRes() == 0) {
                items.add(item);
                return;
            }
        } 
        items.add(new SectionHeaderEntry(item.getSectionTitleRes(), null));
        items.add(item);
    }
    
    public Suggestion getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isFiltering() {
        return filtering;
    }

    /**
     * Hints are only stored here; the visible rows come from the source items alone until the next
     * updateQuery.
     */
    void setItems(List<Suggestion> hints, List<Suggestion> items) {
        this.hints.clear();
        this.hints.addAll(hints);

        this.sourceItems.clear();
        this.sourceItems.addAll(items);

        this.items.clear();
        for (Suggestion item : this.sourceItems)
            appendVisibleItem(item);
    }

    private Collection<Suggestion> filterItems(String filter) {
        // When filtering is off the filter text is ignored and the whole source list comes back.
        if (!isFiltering()) {
            filteredItems.clear();
            filteredItems.addAll(sourceItems);
        } else {
            List<Suggestion> filtered = new ArrayList<>();
            // Because this narrows what earlier calls left, tokens "web" and "prod" keep an item
            // only if it matches both.
            for (Suggestion item : filteredItems)
                if (item.matches(filter))
                    filtered.add(item);
            filteredItems.clear();
            filteredItems.addAll(filtered);
        }

        return filteredItems;
    }

    public List<Suggestion> getVisibleItems() {
        return items;
    }

    void addHint(Suggestion hint) {
        hints.add(hint);
        // Added to both lists so the entry shows whether filtering is on or off; duplicates are
        // not checked.
        sourceItems.add(hint);
    }

    public final void updateQuery(String query) {
        Collection<Suggestion> result = new ArrayList<>();

        query = query.toLowerCase(Locale.getDefault());

        if (query.isEmpty()) {
            applyTokens(emptyArgs);
            result.addAll(filterItems(""));
        } else {
            // A leading space yields an empty first token, e.g. " ss" splits into "" and "ss", and
            // an empty first token keeps all three command hints because every string contains "".
            String[] tokens = query.split("\\s+");
            applyTokens(tokens);

            Collection<Suggestion> matched = new ArrayList<>();
            for (String token : tokens)
                matched = filterItems(token);

            // Copied out because matched is the working list that later queries reuse.
            result.addAll(matched);
        }

        replaceVisibleItems(result);
    }

    private void applyTokens(String[] tokens) {
        // Runs before the hints are copied into the working list, so the command hints for this
        // query are already in or out.
        updateCommandHints(tokens);
        this.tokens = tokens;
        filteredItems.clear();
        filteredItems.addAll(hints);
        items.clear();
    }

    public String[] getTokens() {
        return tokens;
    }

    void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    private void replaceVisibleItems(Collection<? extends Suggestion> items) {
        this.items.clear();
        for (Suggestion item : items)
            appendVisibleItem(item);
    }

    // Keeps only the command hints whose command name contains the first token
    private void updateCommandHints(String[] tokens) {
        // Inserting telnet, mosh, then ssh at index 0 leaves them at the front in the order ssh,
        // mosh, telnet.
        if (tokens.length == 0) {
            if (!hints.contains(telnetHint)) hints.add(0, telnetHint);
            if (!hints.contains(moshHint)) hints.add(0, moshHint);
            if (!hints.contains(sshHint)) hints.add(0, sshHint);

        } else {
            // The command name is the first space-separated word of the hint text; if that text
            // starts with "mosh", first token "sh" keeps the hint and "tel" removes it.
            if (!moshHint.getText().toString().split(" ")[0].contains(tokens[0])) {
                hints.remove(moshHint);
            } else if (!hints.contains(moshHint)) {
                hints.add(0, moshHint);
            }

            if (!telnetHint.getText().toString().split(" ")[0].contains(tokens[0])) {
                hints.remove(telnetHint);
            } else if (!hints.contains(telnetHint)) {
                hints.add(0, telnetHint);
            }

            if (!sshHint.getText().toString().split(" ")[0].contains(tokens[0])) {
                hints.remove(sshHint);
            } else if (!hints.contains(sshHint)) {
                // Returning hints go to the front in the order checked, so if all three come back
                // the order is ssh, telnet, mosh, unlike after an empty query.
                hints.add(0, sshHint);
            }
        }
    }
}
