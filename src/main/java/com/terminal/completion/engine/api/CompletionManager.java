/*
 * Holds four optional suggestion sources behind one lazily created instance and merges them on
 * request. Matching items are gathered in a fixed source order, repeated texts are dropped, and
 * the rest is ordered by rating and cut to twenty.
 */
package com.terminal.completion.engine.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.completion.CompletionSource;
import app.completion.LineSegment;

/**
 * The autocomplete dictionaries: stored commands, snippets, the built-in command list and the
 * Mikrotik one. Suggestions for a prefix come from all of them, best rated first.
 */
public final class CompletionManager {
    private static final int MAX_SUGGESTIONS = 20;
    private static CompletionManager instance;

    private CompletionSource primaryDictionary;
    private CompletionSource snippetDictionary;
    private CompletionSource baseDictionary;
    private CompletionSource mikrotikDictionary;

    public static synchronized CompletionManager getInstance() {
        if (instance == null) {
            instance = new CompletionManager();
        }
        return instance;
    }

    public void setPrimaryDictionary(CompletionSource dictionary) {
        this.primaryDictionary = dictionary;
    }

    public void setSnippetDictionary(CompletionSource dictionary) {
        this.snippetDictionary = dictionary;
    }

    public void setBaseDictionary(CompletionSource dictionary) {
        this.baseDictionary = dictionary;
    }

    public void setMikrotikDictionary(CompletionSource dictionary) {
        this.mikrotikDictionary = dictionary;
    }

    /** Suggestions that extend the prefix, each text once. */
    public List<LineSegment> getSuggestions(String prefix) {
        List<LineSegment> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Snippets come first, so when two sources give the same text the snippet's item is kept;
        // a source not yet set is skipped.
        for (CompletionSource source : new CompletionSource[]{snippetDictionary, primaryDictionary, baseDictionary, mikrotikDictionary}) {
            if (source == null) {
                continue;
            }
            for (LineSegment item : source.getItems()) {
                String text = item.toString();
                // Only strictly longer texts count: with prefix "ls", "ls -la" is kept and "ls"
                // itself is not. seen.add comes last, so texts that don't match are never marked
                // as seen.
                if (text.length() > prefix.length() && text.startsWith(prefix) && seen.add(text)) {
                    result.add(item);
                }
            }
        }
        // Highest rating first; Collections.sort is stable, so items of equal rating keep their
        // source order.
        Collections.sort(result, (a, b) -> Integer.compare(b.getRating(), a.getRating()));
        // Copied so the caller gets a list apart from result; 30 matches give 20.
        return new ArrayList<>(result.subList(0, Math.min(result.size(), MAX_SUGGESTIONS)));
    }
}
