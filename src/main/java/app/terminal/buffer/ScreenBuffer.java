/*
 * Holds every line of one terminal screen plus its scroll-back in a single list, oldest first, and
 * moves the cursor and edits cells in place. Lines are made on demand: getLine appends blank lines
 * up to the asked index, and the other accessors and editors go through it, so most indices at or
 * past the end are valid. lineFeed advances screenOffset, keeps drawOffset on the live screen
 * unless the user has scrolled back, and drops the oldest line once the scroll-back passes
 * maxLines. Cells are packed longs built by TerminalCellUtils from the shared cursorState.
 */
package app.terminal.buffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import c.c.terminal.CursorState;

/**
 * The lines of one screen with its scroll-back. Lines are kept from the oldest; the visible
 * screen starts at screenOffset and the drawn window at drawOffset (below it while the user looks
 * at scroll-back). cursorY is an absolute line index; cursorX equals columns while a wrap is
 * pending.
 */
public class ScreenBuffer {
    /**
     * Default stops fall at 8, 16, 24 and so on; column 0 is never a stop.
     */
    private static final int TAB_WIDTH = 8;

    public int columns;
    public int rows;
    public int cursorX;
    public int cursorY;
    public int screenOffset;
    private int drawOffset;
    /**
     * Compared with screenOffset, so it counts scroll-back lines above the live screen, not total
     * lines.
     */
    private int maxLines = 1000;
    /**
     * Index 0 is the oldest scroll-back line; the live screen is lines screenOffset to
     * screenOffset + rows - 1.
     */
    private final List<long[]> lines = new ArrayList<>();
    /**
     * One flag per column; getTabStops hands out this array itself, so callers set or clear stops
     * in place.
     */
    private boolean[] tabStops;
    private final CursorState cursorState = new CursorState();
    private boolean autoWrap = true;
    private boolean reverseVideo;
    private boolean insertMode;
    private boolean invisible;

    public ScreenBuffer(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        for (int i = 0; i < rows; i++) {
            lines.add(newBlankLine(columns));
        }
        resetTabStops();
    }

    /**
     * Builds the default stops for the current width, dropping any set earlier; with 20 columns
     * only 8 and 16 are stops.
     */
    private void resetTabStops() {
        tabStops = new boolean[columns];
        for (int i = TAB_WIDTH; i < columns; i += TAB_WIDTH) {
            tabStops[i] = true;
        }
    }

    /**
     * Erased cells take the current background with the default foreground, so an erase after a
     * colour change leaves coloured blanks.
     */
    private long blankCell() {
        return TerminalCellUtils.packAttributes(' ', -1, cursorState.getBackColor(), false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * A plain ' ' is already a blank in default colours with no attributes, so no packing is
     * needed.
     */
    public long[] newBlankLine(int width) {
        long[] line = new long[width];
        Arrays.fill(line, ' ');
        return line;
    }

    /** A blank line in the current background colour, as erasing leaves it. */
    public long[] createStyledLine(int width) {
        long[] line = new long[width];
        Arrays.fill(line, blankCell());
        return line;
    }

    /** A line of 'E', the screen alignment pattern. */
    public long[] createAlignmentLine(int width) {
        long[] line = new long[width];
        Arrays.fill(line, 'E');
        return line;
    }

    /**
     * Appends blank lines of the current width until the index exists, which lets callers address
     * lines below the end without sizing the list first.
     */
    public long[] getLine(int index) {
        while (index >= lines.size()) {
            lines.add(newBlankLine(columns));
        }
        return lines.get(index);
    }

    public void setLine(int index, long[] line) {
        // Grows the list to cover the index so that set cannot go out of bounds.
        getLine(index);
        lines.set(index, line);
    }

    public void resetLine(int index) {
        setLine(index, newBlankLine(columns));
    }

    public void removeLine(int index) {
        // An index past the end is ignored.
        if (index < lines.size()) {
            lines.remove(index);
        }
    }

    public void insertLine(int index, long[] line) {
        // Makes the list at least index long so add at that position is valid.
        getLine(index - 1);
        lines.add(index, line);
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * Moves the screen down one line, keeping the top line as scroll-back. The drawn window
     * follows when it showed the live screen. Past maxLines of scroll-back the oldest line goes.
     */
    public void lineFeed() {
        // Read before screenOffset moves; afterwards the two could no longer be compared.
        boolean following = drawOffset == screenOffset;
        screenOffset++;
        // Makes sure the new bottom screen line exists.
        getLine(screenOffset + rows - 1);
        if (following) {
            drawOffset = screenOffset;
        }
        if (screenOffset > maxLines) {
            lines.remove(0);
            screenOffset--;
            cursorY--;
            drawOffset = Math.max(0, drawOffset - 1);
        }
    }

    public void carriageReturn() {
        cursorX = 0;
    }

    /**
     * One cell left. With reverseWrap, at column 0 of a line that continues a wrapped one, the
     * cursor goes to the end of the line above.
     */
    public void moveBack(boolean reverseWrap) {
        if (cursorX > 0) {
            // Clamping to columns first handles a pending wrap: with 80 columns and cursorX 80,
            // the cursor lands on 79.
            cursorX = Math.min(cursorX, columns) - 1;
        } else if (reverseWrap && cursorY > screenOffset && TerminalCellUtils.isWrapped(getLine(cursorY)[0])) {
            cursorY--;
            cursorX = columns - 1;
        }
    }

    public void moveToNextTab() {
        // Starts one past the cursor, pending wrap counted as the last column; with 80 columns and
        // cursorX 3 the scan runs 4 to 8 and stops at 8; from 79 it stays at 79.
        int col = Math.min(cursorX, columns - 1) + 1;
        while (col < columns - 1 && !tabStops[col]) {
            col++;
        }
        cursorX = Math.min(col, columns - 1);
    }

    public void moveToPrevTab() {
        // With cursorX 10 the scan goes 9 down to 8; from 5 it finds no stop and ends at 0.
        int col = Math.min(cursorX, columns - 1) - 1;
        while (col > 0 && !tabStops[col]) {
            col--;
        }
        cursorX = Math.max(col, 0);
    }

    /** Writes at the cursor in the current rendition and moves on; in insert mode the rest of the line shifts right. */
    public void putChar(char ch) {
        long[] line = getLine(cursorY);
        // A pending wrap, cursorX equal to columns, writes over the last cell instead of wrapping;
        // wrapping is left to callers, which read autoWrap.
        int col = Math.min(cursorX, line.length - 1);
        if (insertMode) {
            // Shifts col to length - 2 right by one; the last cell of the line is lost.
            System.arraycopy(line, col, line, col + 1, line.length - col - 1);
        }
        line[col] = TerminalCellUtils.packAttributes(ch, cursorState.getForeColor(), cursorState.getBackColor(),
                cursorState.isBold(), false, cursorState.isUnderline(),
                cursorState.isBlink(), cursorState.isInverse(), cursorState.isItalic(), invisible,
                cursorState.isStrikeThrough(), cursorState.isDim());
        // After the last column cursorX becomes columns, the pending-wrap state.
        cursorX = col + 1;
    }

    /** Blanks a width x height area; col and row are screen positions, clipped to the screen. */
    public void applyAttributes(int col, int row, int width, int height) {
        // With 10 rows, row 8 and height 5 only blanks rows 8 and 9; columns are clipped to the
        // line's own length.
        long blank = blankCell();
        for (int r = Math.max(row, 0); r < Math.min(row + height, rows); r++) {
            long[] line = getLine(screenOffset + r);
            for (int c = Math.max(col, 0); c < Math.min(col + width, line.length); c++) {
                line[c] = blank;
            }
        }
    }

    /** Deletes count cells at the position, pulling the rest of the line left and blanking its end. */
    public void deleteCharacters(int col, int row, int count) {
        long[] line = getLine(screenOffset + row);
        // Clipped to the cells left: on a 10-cell line, col 7 with count 5 becomes 3, nothing is
        // copied, and cells 7 to 9 are blanked.
        count = Math.min(count, line.length - col);
        System.arraycopy(line, col + count, line, col, line.length - col - count);
        Arrays.fill(line, line.length - count, line.length, blankCell());
    }

    public long[][] getVisibleLines() {
        long[][] visible = new long[rows][];
        for (int i = 0; i < rows; i++) {
            // Starts at drawOffset, so while scrolled back this shows scroll-back; the arrays are
            // the stored lines themselves, not copies.
            visible[i] = getLine(drawOffset + i);
        }
        return visible;
    }

    public long[] getVisibleCells() {
        // The cursor's line, which may be created here.
        return getLine(cursorY);
    }

    public long[][] getAllLines() {
        // The stored line arrays, oldest first, not copies.
        return lines.toArray(new long[0][]);
    }

    public boolean[] getTabStops() { return tabStops; }
    public CursorState getCursorState() { return cursorState; }
    public int getColumns() { return columns; }

    /**
     * Existing lines keep their length; only lines made later use the new width.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        resetTabStops();
    }

    public int getRows() { return rows; }
    public void setRows(int rows) { this.rows = rows; }
    public int getCursorX() { return cursorX; }
    public void setCursorX(int cursorX) { this.cursorX = cursorX; }
    public int getCursorY() { return cursorY; }
    public void setCursorY(int cursorY) { this.cursorY = cursorY; }
    public int getScreenOffset() { return screenOffset; }
    /**
     * Only screenOffset changes; drawOffset and the maxLines trim are left alone, unlike lineFeed.
     */
    public void incrementScreenOffset() { screenOffset++; }
    public void decrementScreenOffset() { screenOffset--; }
    public int getDrawOffset() { return drawOffset; }
    public void setDrawOffset(int drawOffset) { this.drawOffset = drawOffset; }
    public void setMaxLines(int maxLines) { this.maxLines = maxLines; }
    public boolean isAutoWrap() { return autoWrap; }
    public void setAutoWrap(boolean autoWrap) { this.autoWrap = autoWrap; }
    public boolean isReverseVideo() { return reverseVideo; }
    public void setReverseVideo(boolean reverseVideo) { this.reverseVideo = reverseVideo; }
    public void setInsertMode(boolean insertMode) { this.insertMode = insertMode; }
    public boolean isInvisible() { return invisible; }
    public void setInvisibleMode(boolean invisible) { this.invisible = invisible; }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = screenOffset; i < screenOffset + rows; i++) {
            for (long cell : getLine(i)) {
                buf.append(TerminalCellUtils.getChar(cell));
            }
            buf.append("\r\n");
        }
        return buf.toString();
    }
}
