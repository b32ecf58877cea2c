/*
 * Declares the one call that hands back every suggestion a source offers.
 */
package app.completion;

import java.util.List;

/**
 * A dictionary of autocomplete suggestions.
 */
public interface CompletionSource {
    List<LineSegment> getItems();
}
