/*
 * Holds what the suggestion list needs for one row and returns it in display form. Titles and
 * subtitles are wrapped in a SpannableStringBuilder and passed through SearchHighlighter when
 * query tokens are given. Command rows get a hint text, and every row has a case-insensitive match
 * test for filtering. Only title and busy can change after construction.
 */
package com.server.auditor.ssh.client.features.suggestions.hostlist.entries;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.server.auditor.ssh.client.icons.IconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.SearchHighlighter;

import java.util.Locale;

/**
 * One row of the quick-connect suggestions: a connection, a command hint, an action (key) or a
 * section header. Entries of one section share its title resource.
 */
public class Suggestion {

    private String title;
    private final int sectionTitleRes;
    private final Connection connection;
    private final String key;
    private final IconProvider icon;
    private final CharSequence text;
    private final CharSequence subtitle;
    private final boolean hintItem;
    /**
     * Along with the title, this is the only mutable state; callers set and read it, and nothing
     * in this class uses it.
     */
    private boolean busy;

    Suggestion(String title, CharSequence subtitle, CharSequence text, int sectionTitleRes,
               Connection connection, String key, IconProvider icon, boolean hintItem) {
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.sectionTitleRes = sectionTitleRes;
        this.connection = connection;
        this.key = key;
        this.icon = icon;
        this.hintItem = hintItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title with the words of the query marked. */
    public CharSequence getTitle(String[] tokens) {
        // A null title gives an empty builder, and null tokens return it unmarked.
        SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
        return tokens == null ? text : SearchHighlighter.highlight(tokens, text);
    }

    /** The address line; marked with the query words while filtering. */
    public CharSequence getSubtitle(String[] tokens, boolean filtering) {
        // A null or empty subtitle comes back as it is, so a header or hint row with no address
        // returns null.
        if (TextUtils.isEmpty(subtitle)) {
            return subtitle;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(subtitle);
        // Words are marked only while filtering; otherwise the unmarked copy is returned.
        return filtering && tokens != null ? SearchHighlighter.highlight(tokens, text) : text;
    }

    /** What choosing the entry puts into the quick-connect field. */
    public CharSequence getText() {
        return text;
    }

    /** The text the row shows (a hint's text, otherwise its current title). */
    public String getHint() {
        // For a command row this returns the command; for other rows, or when text is null, it
        // returns the title as last set through setTitle.
        return hintItem && text != null ? text.toString() : title;
    }

    public int getSectionTitleRes() {
        return sectionTitleRes;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getKey() {
        return key;
    }

    public IconProvider getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return false;
    }

    public boolean isHintItem() {
        return hintItem;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Whether the title or the address holds the (lower-case) filter word. */
    public boolean matches(String filter) {
        // Both sides are lower-cased with the default locale, so the filter need not be
        // lower-case: the filter "Web" matches the title "my-web-1". A null filter throws
        // NullPointerException.
        String lower = filter.toLowerCase(Locale.getDefault());
        return (title != null && title.toLowerCase(Locale.getDefault()).contains(lower))
                || (subtitle != null && subtitle.toString().toLowerCase(Locale.getDefault()).contains(lower));
    }
}
