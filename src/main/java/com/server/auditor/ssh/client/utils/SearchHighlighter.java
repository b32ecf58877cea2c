/*
 * highlight lower-cases the whole text once, then finds every match of each word and puts a bold
 * span on the original text at the same indices. It returns the same builder it was given.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Locale;

/**
 * Marks the words of a search query in a list row's text (bold, case-insensitive).
 */
public final class SearchHighlighter {

    private SearchHighlighter() {
    }

    public static SpannableStringBuilder highlight(String[] words, SpannableStringBuilder text) {
        String lower = text.toString().toLowerCase(Locale.getDefault());
        for (String word : words) {
            // Skipping empty words matters: indexOf("") matches at every index, so with a
            // zero-length needle the loop below would never advance.
            if (word == null || word.isEmpty()) {
                continue;
            }
            String needle = word.toLowerCase(Locale.getDefault());
            int start = lower.indexOf(needle);
            while (start >= 0) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of each match, so matches never overlap; in
                // "aaa" the word "aa" is bolded once, at 0–2.
                start = lower.indexOf(needle, start + needle.length());
            }
        }
        return text;
    }
}
