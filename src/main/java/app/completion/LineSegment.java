/*
 * Holds one autocomplete suggestion and cuts its text into leading prefixes. The three public
 * constructors fill either the command id or the snippet id, never both. Every prefix that split
 * returns keeps the original's ids and rating.
 */
package app.completion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One autocomplete suggestion: a command text with its rating, and the id of the stored command
 * or snippet it came from (null when it has none).
 */
public class LineSegment {
    private final String text;
    private final int rating;
    private final Long id;
    private final Long snippetId;

    public LineSegment(String text, int rating) {
        this(null, text, rating, null);
    }

    public LineSegment(Long id, String text, int rating) {
        this(id, text, rating, null);
    }

    public LineSegment(String text, int rating, Long snippetId) {
        this(null, text, rating, snippetId);
    }

    private LineSegment(Long id, String text, int rating, Long snippetId) {
        this.id = id;
        this.text = text;
        this.rating = rating;
        this.snippetId = snippetId;
    }

    /**
     * The leading pieces of the text that the pattern cuts off one after another from its start,
     * e.g. "git commit -m" with "\w+\s+" gives "git" and "git commit".
     */
    public List<LineSegment> split(Pattern pattern) {
        List<LineSegment> pieces = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        int end = 0;
        // The loop stops at the first match that does not begin exactly where the previous one
        // ended. Only an unbroken run of matches starting at index 0 produces pieces, and a gap
        // anywhere ends the list.
        while (matcher.find() && matcher.start() == end) {
            end = matcher.end();
            // A match that reaches the end of the text adds nothing, so the full text itself never
            // appears among the pieces.
            if (end < text.length()) {
                pieces.add(new LineSegment(id, text.substring(0, end).trim(), rating, snippetId));
            }
        }
        return pieces;
    }

    public Long getId() {
        return id;
    }

    public Long getSnippetId() {
        return snippetId;
    }

    public boolean isSnippet() {
        return snippetId != null;
    }

    public int getRating() {
        return rating;
    }

    @Override
    public String toString() {
        return text;
    }
}
