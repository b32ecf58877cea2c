/*
 * Handed from AutoCompleter to its callback; the prefix and suggestions are fixed, while the
 * position can change after creation.
 */
package core.console.terminal.autocomplete;

import java.util.List;

import app.completion.LineSegment;

/**
 * One autocomplete result: the typed prefix, its suggestions, and where the prefix starts (row *
 * columns + column), which the emulator reports to the completion popup as its cursor position.
 */
public class PositionListener implements app.terminal.emulator.position.PositionListener {
    private final String prefix;
    private final List<LineSegment> suggestions;
    /**
     * Starts as the cursor index minus the prefix length and is replaced whenever the emulator
     * calls onPositionChanged; getPosition returns the latest value.
     */
    private int position;

    public PositionListener(String prefix, List<LineSegment> suggestions, int position) {
        this.prefix = prefix;
        this.suggestions = suggestions;
        this.position = position;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<LineSegment> getSuggestions() {
        return suggestions;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void onPositionChanged(int position) {
        this.position = position;
    }
}
