/*
 * Tracks a copy-mode selection as two cells, each a column and an absolute buffer line, and turns
 * them into highlight rectangles, handle bounds and copied text. onTouch sets both ends on a press
 * and moves only the end on a drag. draw and copyText first put the two ends in reading order, so
 * either drag direction works. Touches count only once a session and metrics are attached. The
 * callback, when set, receives the scroll requests and the cancel notice.
 */
package app.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.terminal.buffer.TerminalCellUtils;
import app.terminal.render.TerminalEmulator;
import c.c.terminal.ColorScheme;
import c.c.terminal.TerminalSettings;
import com.valmenex.terminal.view.TerminalStatusListener;
import terminal.session.TerminalSession;

/**
 * Copy mode's text selection. Its ends are cells in absolute buffer lines, so the selection stays
 * on its text while the view scrolls. A touch starts it, a drag moves its end, and a drag past
 * the top or bottom edge scrolls.
 */
public class TerminalSelectionHandler {
    /**
     * Translucent highlight fill: the scheme's foreground color, set in the constructor, with
     * alpha 90 out of 255.
     */
    private final Paint paint = new Paint();
    private TerminalStatusListener viewListener;
    private SelectionCallback callback;
    private TerminalSettings metrics;
    private TerminalSession session;
    /**
     * True from the first press or positionHandlesAtCursor until clearSelection; draw and copyText
     * do nothing while it is false.
     */
    private boolean selecting;
    /**
     * Lines here are absolute: onTouch stores the screen row plus the emulator's getCursorStart
     * value.
     */
    private int startColumn;
    private int startLine;
    private int endColumn;
    private int endLine;

    public TerminalSelectionHandler(Context context, ColorScheme colorScheme, TerminalStatusListener viewListener) {
        this.viewListener = viewListener;
        paint.setColor(colorScheme.getForegroundColor(-1));
        paint.setAlpha(90);
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public void setViewListener(TerminalStatusListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setMetrics(TerminalSettings metrics) {
        this.metrics = metrics;
    }

    public void attachSession(TerminalSession session) {
        this.session = session;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (session == null || metrics == null) {
            return false;
        }
        TerminalEmulator emulator = session.getEmulator();
        // Math.floor keeps a point above the top padding negative: y of -5 with line height 20
        // gives -1 rather than 0. The move case relies on that to detect a drag past the top edge.
        int row = (int) Math.floor((event.getY() - view.getPaddingTop()) / metrics.getLineHeight());
        // Math.max guards against a char width of zero; the column is then clamped into
        // 0..width-1.
        int column = (int) ((event.getX() - view.getPaddingLeft()) / Math.max(metrics.getCharWidth(), 1));
        column = Math.max(0, Math.min(column, emulator.getWidth() - 1));
        // The row is clamped to the visible screen before the offset is added, so the stored line
        // always lies on screen even when the raw row does not.
        int line = emulator.getCursorStart() + Math.max(0, Math.min(row, emulator.getHeight() - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startColumn = endColumn = column;
                startLine = endLine = line;
                // A second press while already selecting restarts both ends without reporting copy
                // mode as started again.
                if (!selecting) {
                    selecting = true;
                    if (viewListener != null) {
                        viewListener.onCopyModeStarted((com.valmenex.terminal.view.TerminalView) view);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                endColumn = column;
                endLine = line;
                // Uses the unclamped row. A drag above the screen asks for one line up and a drag
                // below asks for one line down, once per move event.
                if (callback != null && row < 0) {
                    callback.onCursorMove(-1, false);
                } else if (callback != null && row >= emulator.getHeight()) {
                    callback.onCursorMove(1, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the selection's end with the lines the view scrolled. */
    public void scrollByLines(int lines, boolean down) {
        // The value is added as given, so its sign sets the direction; the start keeps its
        // absolute line.
        endLine += lines;
    }

    /** Selects from the first line to the cursor. */
    public void positionHandlesAtCursor() {
        if (session == null) {
            return;
        }
        TerminalEmulator emulator = session.getEmulator();
        selecting = true;
        startColumn = 0;
        startLine = 0;
        endColumn = emulator.getWidth() - 1;
        endLine = emulator.getBufferEnd() + emulator.getCursorRow();
    }

    public void clearSelection() {
        // The stored cells are left as they are, but they are ignored while not selecting.
        selecting = false;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private boolean isForward() {
        // Reading order compares lines first and columns only on the same line; equal ends count
        // as forward.
        return startLine < endLine || startLine == endLine && startColumn <= endColumn;
    }

    /** Appends the selected text, a line break between lines and trailing blanks dropped; returns its length. */
    public int copyText(StringBuilder text) {
        if (!selecting || session == null) {
            return 0;
        }
        boolean forward = isForward();
        int fromLine = forward ? startLine : endLine;
        int toLine = forward ? endLine : startLine;
        int fromColumn = forward ? startColumn : endColumn;
        int toColumn = forward ? endColumn : startColumn;
        long[][] lines = session.getEmulator().getCellAttributes();
        int begin = text.length();
        // Lines past the end of the cell array are skipped, as are columns past a line's length.
        // Every line between the first and the last is taken whole.
        for (int line = fromLine; line <= toLine && line < lines.length; line++) {
            StringBuilder row = new StringBuilder();
            int first = line == fromLine ? fromColumn : 0;
            int last = line == toLine ? toColumn : lines[line].length - 1;
            for (int col = first; col <= last && col < lines[line].length; col++) {
                row.append(TerminalCellUtils.getChar(lines[line][col]));
            }
            int end = row.length();
            // Trailing blanks and control characters, anything at or below a space, are trimmed
            // from each line before it is appended.
            while (end > 0 && row.charAt(end - 1) <= ' ') {
                end--;
            }
            text.append(row, 0, end);
            if (line < toLine) {
                text.append('\n');
            }
        }
        // The count covers only what this call appended, not what the builder already held.
        return text.length() - begin;
    }

    /** The cell of the selection's start or end, in view pixels. */
    public Rect getHandleBounds(boolean start) {
        int column = start ? startColumn : endColumn;
        int line = start ? startLine : endLine;
        // Turns the absolute line back into a screen row by subtracting the cursor start. It
        // expects the session and metrics to be attached already.
        int top = (line - session.getEmulator().getCursorStart()) * metrics.getLineHeight();
        int left = column * metrics.getCharWidth();
        return new Rect(left, top, left + metrics.getCharWidth(), top + metrics.getLineHeight());
    }

    public int getHandleHeight() {
        return metrics.getLineHeight();
    }

    public void draw(Canvas canvas) {
        if (!selecting || session == null || metrics == null) {
            return;
        }
        boolean forward = isForward();
        int fromLine = forward ? startLine : endLine;
        int toLine = forward ? endLine : startLine;
        int drawOffset = session.getEmulator().getCursorStart();
        int width = session.getEmulator().getWidth();
        // Paints one rectangle per line: the first line from its first column, the last line up to
        // and including its last column, and lines between across the full width. For a single
        // line from column 2 to 5 with char width 10 this spans x 20 to 60.
        for (int line = fromLine; line <= toLine; line++) {
            int first = line == fromLine ? (forward ? startColumn : endColumn) : 0;
            int last = line == toLine ? (forward ? endColumn : startColumn) : width - 1;
            int top = (line - drawOffset) * metrics.getLineHeight();
            canvas.drawRect(first * metrics.getCharWidth(), top, (last + 1) * metrics.getCharWidth(),
                    top + metrics.getLineHeight(), paint);
        }
    }
}
