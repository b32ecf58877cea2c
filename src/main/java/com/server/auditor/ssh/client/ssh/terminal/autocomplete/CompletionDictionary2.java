/*
 * Holds a process-wide, sorted list of completion segments built from stored command history. The
 * first getInstance call reads every stored completion row through the database adapter and passes
 * the rows to addItems, and later callers append new models through the same method. Each command
 * contributes its full line plus the pieces split off by a word-then-whitespace pattern. The
 * merged list is sorted by text and swapped into a copy-on-write list, which getItems returns
 * directly.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import android.text.TextUtils;

import app.completion.CompletionSource;
import app.completion.LineSegment;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class CompletionDictionary2 implements CompletionSource {
    private static CompletionDictionary2 instance;

    private Pattern wordPattern = Pattern.compile("\\w+\\s+");
    private final List<LineSegment> items = new CopyOnWriteArrayList<>();
    private Comparator<LineSegment> comparator = (o1, o2) -> o1.toString().compareTo(o2.toString());

    public static CompletionDictionary2 getInstance() {
        if (instance == null) {
            instance = new CompletionDictionary2();
        }
        return instance;
    }

    private CompletionDictionary2() {
        List<CompletionDBModel> completionDBModels = AdapterRegistry.getInstance().getCompletionDbAdapter().getItemList(null);
        addItems(completionDBModels);
        completionDBModels.clear();
    }

    /**
     * Existing entries are kept and incoming ones are appended with no duplicate check, and rows
     * with an empty or null command are skipped. Sorting happens on a local copy, so the shared
     * list is cleared and refilled only once per call.
     */
    public synchronized void addItems(List<CompletionDBModel> completionDBModels) {
        List<LineSegment> items = new ArrayList<>();
        items.addAll(this.items);

        for (CompletionDBModel item : completionDBModels) {
            if (TextUtils.isEmpty(item.getCommand()))
                continue;
            LineSegment segment = new LineSegment(item.getId(), item.getCommand(), item.getUseCounter());
            items.add(segment);
            items.addAll(segment.split(wordPattern));
        }

        Collections.sort(items, comparator);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public List<LineSegment> getItems() {
        return items;
    }

}
