/*
 * Builds completion segments from the stored snippets. rebuild reads every snippet and adds its
 * script at rating 100 and its title at rating 200 with the snippet id, plus the word-split pieces
 * of each. It then sorts all of them by text and swaps them into a copy-on-write list. getItems
 * calls rebuild before returning, so every read reflects the current snippet table at the cost of
 * a full database query.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import app.completion.CompletionSource;
import app.completion.LineSegment;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class SnippetCompletions implements CompletionSource {
    private static SnippetCompletions instance;

    public static SnippetCompletions getInstance() {
        if (instance == null) {
            instance = new SnippetCompletions();
        }
        return instance;
    }

    private Pattern wordPattern = Pattern.compile("\\w+\\s+");
    private List<LineSegment> items = new CopyOnWriteArrayList<>();
    private Comparator<LineSegment> comparator = (o1, o2) -> o1.toString().compareTo(o2.toString());

    private SnippetCompletions() {
        rebuild();
    }

    public void rebuild() {
        List<LineSegment> items = new ArrayList<>();

        List<SnippetItem> snippetItems = AdapterRegistry.getInstance().getSnippetDbAdapter().getAllSnippetItems();
        for (final SnippetItem item : snippetItems) {
            LineSegment segment = new LineSegment(item.getScript(), 100);
            items.add(segment);
            items.addAll(segment.split(wordPattern));

            // Only the title segment carries the snippet id, and it has the higher of the two
            // ratings.
            segment = new LineSegment(item.getTitle(), 200, item.getId());
            items.add(segment);
            items.addAll(segment.split(wordPattern));
        }
        Collections.sort(items, comparator);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public List<LineSegment> getItems() {
        rebuild();
        return items;
    }

}
