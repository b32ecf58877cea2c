/*
 * Hooks terminal input to offer command completions. Typed characters only mark input as pending,
 * and the lookup waits until output has been processed, so the echoed text is already on screen.
 * It then rebuilds the text left of the cursor from the current line's cells, strips the prompt
 * and leading spaces, and asks the completion manager for suggestions, which go to the callback
 * with the prefix's start index.
 */
package core.console.terminal.autocomplete;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.completion.LineSegment;
import app.terminal.buffer.TerminalCellUtils;
import app.terminal.core.input.CursorProvider;
import app.terminal.core.input.InputInterceptor;
import com.terminal.completion.engine.api.CompletionManager;

/**
 * Suggests completions for the command being typed. After typed input, once the remote side's
 * echo has been drawn, the text between the prompt and the cursor is the prefix; Enter and other
 * control characters end the command.
 */
public class AutoCompleter implements InputInterceptor {
    /**
     * Prefixes shorter than two characters, such as "g", get no lookup and hide any shown results.
     */
    private static final int MIN_PREFIX = 2;
    /**
     * Greedy up to the last $, #, > or % followed by whitespace: in "user@host:~$ git st" it ends
     * after "$ ", leaving "git st".
     */
    private static final Pattern PROMPT = Pattern.compile(".*[$#>%]\\s");

    public interface Callback {
        void onResults(PositionListener result);

        void onNoResults();
    }

    private final Callback callback;
    private CursorProvider cursorProvider;
    private volatile boolean inputPending;

    public AutoCompleter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onChar(char ch, int cursorIndex) {
        // Control characters such as Enter or Tab end the command: pending input is dropped and
        // the results are hidden.
        if (ch < ' ') {
            reset();
            callback.onNoResults();
        } else {
            inputPending = true;
        }
        return false;
    }

    @Override
    public void onChars(char[] chars, int cursorIndex) {
        inputPending = true;
    }

    @Override
    public void onOutputProcessed() {
        if (!inputPending || cursorProvider == null) {
            return;
        }
        inputPending = false;
        long[] line = cursorProvider.getCurrentLine();
        // The cursor index runs across rows (row * columns + column), so the remainder is the
        // column: with 80 columns, index 245 is column 5.
        int column = cursorProvider.getCursorIndex() % line.length;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < column; i++) {
            text.append(TerminalCellUtils.getChar(line[i]));
        }
        String prefix = text.toString();
        Matcher prompt = PROMPT.matcher(prefix);
        if (prompt.lookingAt()) {
            prefix = prefix.substring(prompt.end());
        }
        prefix = prefix.replaceAll("^\\s+", "");
        List<LineSegment> suggestions = prefix.length() < MIN_PREFIX
                ? null : CompletionManager.getInstance().getSuggestions(prefix);
        if (suggestions == null || suggestions.isEmpty()) {
            callback.onNoResults();
        } else {
            // The popup anchor is where the prefix starts: index 245 with prefix "git st" gives
            // 239.
            callback.onResults(new PositionListener(prefix, suggestions, cursorProvider.getCursorIndex() - prefix.length()));
        }
    }

    @Override
    public void setCursorProvider(CursorProvider provider) {
        this.cursorProvider = provider;
    }

    @Override
    public void reset() {
        inputPending = false;
    }
}
