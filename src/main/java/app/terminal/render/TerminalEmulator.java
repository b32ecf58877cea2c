/*
 * Keeps a character-cell terminal screen in two ScreenBuffer instances, a primary one and an
 * alternate one, and applies control characters, cursor moves, erases, line inserts and deletes,
 * scroll margins, modes and SGR attributes to whichever buffer is active. Each buffer stores an
 * absolute cursor Y, and the emulator subtracts the buffer's screen offset so that row 0 is the
 * top visible line. Most screen changes mark rows in a dirty-row array whose length is the screen
 * height; the array is rebuilt on resize. Scroll margins and saved cursor positions exist once per
 * screen, and the alternateScreen flag picks which pair the getters and setters use. Drawing goes
 * to a TerminalRenderer built around this emulator, and replies such as cursor reports go to an
 * optional OutputSink.
 */
package app.terminal.render;

import android.graphics.Canvas;
import android.graphics.Point;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.LayoutUtils;
import com.valmenex.terminal.utils.common.TerminalUtils;

import org.apache.commons.lang3.ArrayUtils;

import app.terminal.core.OutputSink;
import app.terminal.buffer.ScreenBuffer;
import app.terminal.buffer.TerminalCellUtils;
import app.terminal.emulator.position.PositionListener;
import c.c.terminal.ColorScheme;
import c.c.terminal.CursorState;
import c.c.terminal.ScreenStates;
import c.c.terminal.TerminalSettings;
import logging.core.Logger;

import java.util.Arrays;
import java.util.Locale;

public class TerminalEmulator {
    private final TerminalRenderer renderer;
    /**
     * Index 0 is the primary screen and index 1 the alternate one; setAlternateScreen is the only
     * place activeBuffer moves between them.
     */
    private ScreenBuffer[] buffers = new ScreenBuffer[2];
    /**
     * All cursor, line, tab-stop and attribute operations go through this reference, so they act
     * on whichever screen is current.
     */
    private ScreenBuffer activeBuffer;

    /**
     * Selects the alternate-screen copy of the scroll margins and saved cursor in the paired
     * getters and setters below.
     */
    private boolean alternateScreen;
    private boolean cursorVisible;
    private boolean lineFeedMode;
    private boolean reverseVideo;

    /**
     * Inclusive screen-relative rows. Values of 0 and height-1 mean the margins cover the whole
     * screen, which is what hasScrollRegion tests for.
     */
    private int scrollTop, scrollBottom;
    private int alternateScrollTop, alternateScrollBottom;
    private PositionListener positionListener;
    private OutputSink outputSink;
    /**
     * One flag per visible row. markDirty checks bounds, so callers may pass rows just outside the
     * screen, such as -1.
     */
    private boolean[] dirtyRows;
    private String title;
    private String iconTitle;
    private String windowTitle;
    private TerminalCallbacks listener;
    /**
     * Written by recordCursorYPosition as an absolute line index; it is only logged in this class.
     */
    private int cursorYPosition = 0;
    /**
     * While set, printChar drops characters and notifyScreenChanged sends nothing; resize sets it
     * for the length of the reflow.
     */
    private boolean suspended;

    /**
     * When false, notifyScreenChanged returns before calling the listener.
     */
    private boolean onlineMode = true;
    private TerminalSettings renderSettings = new TerminalSettings();

    private boolean cursorKeyMode;
    private boolean titleUpdated = false;
    /**
     * The first pair belongs to the primary screen and the alt pair to the alternate screen;
     * saveCursor and restoreCursor pick a pair by the current screen.
     */
    private int savedCursorCol;
    private int savedCursorRow;
    private int altSavedCursorCol;
    private int altSavedCursorRow;
    private byte[] rawData;


    /**
     * Buffers, dirty rows and margins are set up before the renderer is constructed, so the
     * emulator already has a full state when it is passed to the renderer.
     */
    public TerminalEmulator(int cols, int rows, byte[] rawData) {
        initialize(cols, rows);
        this.savedCursorCol = 0;
        this.savedCursorRow = 0;
        this.altSavedCursorCol = 0;
        this.altSavedCursorRow = 0;
        this.rawData = rawData;
        this.renderer = new TerminalRenderer(this);
    }

    /**
     * Changes only the active screen's bottom margin; the other screen's margin keeps its value.
     */
    private void setScrollBottom(int row) {
		if (!alternateScreen) {
            scrollBottom = row;
        } else {
            alternateScrollBottom = row;
        }
	}

	/**
	 * Writes false into each entry of the array from getTabStops in place; no setter is called
	 * afterwards.
	 */
	private void clearAllTabStops() {
		boolean[] tabStops = activeBuffer.getTabStops();
		for (int col = 0; col < tabStops.length; col++) {
			tabStops[col] = false;
        }
	}

	private void clearDirtyRows() {
		Arrays.fill(dirtyRows, false);
	}

	/**
	 * The width check keeps the index in range. The cursor column can equal the width after a
	 * character is printed in the last cell, which printChar's wrap test relies on.
	 */
	private void clearTabStop() {
		int cursorCol = getCursorColumn();
		if (cursorCol < getWidth()) {
			boolean[] tabStops = activeBuffer.getTabStops();
			tabStops[cursorCol] = false;
        }
	}

	/**
	 * Allocates a new all-false array sized to the current height. initialize and resize call it
	 * so that the length follows the row count.
	 */
	private void resetDirtyRows() {
		dirtyRows = new boolean[getHeight()];
    }

    /**
     * Used by resize to clamp the saved cursor of the current screen to the new width.
     */
    private int getSavedCursorCol() {
        int savedCursor;
        if (!isAlternateScreen()) {
            savedCursor = this.savedCursorCol;
        } else {
            savedCursor = this.altSavedCursorCol;
        }
        return savedCursor;
    }

    private int getSavedCursorRow() {
        int savedCursor;
        if (!isAlternateScreen()) {
            savedCursor = this.savedCursorRow;
        } else {
            savedCursor = this.altSavedCursorRow;
        }
        return savedCursor;
    }

	private void markAllDirty() {
		Arrays.fill(dirtyRows, true);
	}

	/**
	 * Both screens' margins are reset to the full height. getHeight reads activeBuffer, so
	 * initialize calls this only after the buffers exist.
	 */
	private void resetState() {
		alternateScreen = false;
		lineFeedMode = false;
		reverseVideo = false;
		setSuspended(false);

		scrollTop = 0;
		scrollBottom = getHeight() - 1;
		alternateScrollTop = 0;
		alternateScrollBottom = getHeight() - 1;
	}

	/**
	 * Order matters: activeBuffer must be set before resetDirtyRows and resetState, because both
	 * call getHeight on it.
	 */
	private void initialize(int cols, int rows) {
        this.buffers[0] = new ScreenBuffer(cols, rows);
        this.buffers[1] = new ScreenBuffer(cols, rows);
		this.activeBuffer = buffers[0];
		this.cursorVisible = true;

		resetDirtyRows();
        markAllDirty();
		resetState();
	}

    public boolean isCursorKeyMode() { return cursorKeyMode; }
	public boolean isCursorVisible() { return cursorVisible; }


	public boolean isLineFeedMode() { return lineFeedMode; }

    /**
     * Example with 24 rows: margins 0..23 give false, and margins 2..23 or 0..20 give true.
     */
    protected boolean hasScrollRegion() { return getScrollTop() != 0 || getScrollBottom() != getHeight() - 1; }

	/**
	 * True when the draw offset equals the screen offset, that is, when the view shows the live
	 * screen rather than lines scrolled back.
	 */
	public boolean isBufferEmpty() { return activeBuffer.getDrawOffset() == activeBuffer.getScreenOffset(); }

	public boolean isSuspended() { return this.suspended; }
	public boolean isReverseVideo() { return reverseVideo; }
	/**
	 * A bell only asks the listener to refresh; nothing happens when no listener is set.
	 */
	protected void onBell() {
        if (listener != null) { listener.onRefresh(); }
    }

    public boolean isTitleUpdated() { return titleUpdated; }


    /**
     * Three gates must all pass before the listener's onClear runs: online mode, not suspended,
     * and a listener present.
     */
    public void notifyScreenChanged() {
        if (!onlineMode) {
            return;
        }
        if (this.isSuspended()) {
            return;
        }
        if (this.listener != null) {
            this.listener.onClear();
        }
    }

    /**
     * The cursor always returns to column 0. On the bottom margin the region scrolls up and the
     * row stays the same. Below the margin the cursor moves down one row, and both rows are
     * marked. On the last screen row that is not the bottom margin, only the column changes.
     */
    public void cursorDown() {
        setCursorColumn(0);
        int cursorRow = getCursorRow();
        if (cursorRow == getScrollBottom()) {
            shiftRowsUp(hasScrollRegion(), getScrollTop(), getScrollBottom());
        } else if (cursorRow < getHeight() - 1) {
            markDirty(cursorRow);
            setCursorRow(++cursorRow);
            markDirty(cursorRow);
        }
    }

    /**
     * Builds a scheme from the current scheme's states through ScreenStates and installs a clone
     * of it. If the clone fails, the renderer keeps its old scheme, but listeners are still
     * notified.
     */
    public void cloneScreenState() {
        ColorScheme schemeCopy = ScreenStates.getColorScheme(this.renderer.getColorScheme().getSchemeStates());
        try {
            this.renderer.setColorScheme(schemeCopy.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        notifyScreenChanged();
    }

	/**
	 * The setters clamp, so a position saved on a larger screen lands on the last row or column of
	 * the current one.
	 */
	public void restoreCursor() {
        if (!isAlternateScreen()) {
            setCursorColumn(this.savedCursorCol);
            setCursorRow(this.savedCursorRow);
        } else {
            setCursorColumn(this.altSavedCursorCol);
            setCursorRow(this.altSavedCursorRow);
        }
	}

	/**
	 * The position is saved into the pair that belongs to the current screen, so entering or
	 * leaving the alternate screen does not overwrite the other screen's saved position.
	 */
	public void saveCursor() {
        if (!isAlternateScreen()) {
            this.savedCursorCol = getCursorColumn();
            this.savedCursorRow = getCursorRow();
        } else {
            this.altSavedCursorCol = getCursorColumn();
            this.altSavedCursorRow = getCursorRow();
        }
	}


    /**
     * Three outcomes. With 24 rows and no region, row 10 moves to 11, while row 23 makes the
     * buffer feed a line, re-sets row 23 against the new offset, resets that line and marks every
     * row dirty. With margins 5..20, row 20 scrolls rows 5..20, row 22 moves to 23, and row 23
     * also scrolls the region, because the last branch is taken whenever margins exist.
     */
    protected void lineFeed() {
		int cursorRow = getCursorRow();
		int scrollBottom = getScrollBottom();
		int scrollTop = getScrollTop();
		if ((cursorRow < scrollBottom || (cursorRow < getHeight() - 1 && cursorRow > getScrollBottom()))) {
            setCursorRow(++cursorRow);
		} else if (!hasScrollRegion()) {
            if (cursorRow >= getHeight() - 1) {
                activeBuffer.lineFeed();
                setCursorRow(cursorRow);
                activeBuffer.resetLine(activeBuffer.getScreenOffset() + cursorRow);
                markAllDirty();
            }
        } else {
            shiftRowsUp(hasScrollRegion(), scrollTop, scrollBottom);
        }
	}

	/**
	 * line is an absolute buffer index, while row counts visible rows from 0 for dirty marking.
	 * Each visible line is replaced by a new line from createAlignmentLine.
	 */
	public void fillWithBlankLines() {
		int screenOffset = this.activeBuffer.getScreenOffset();
        int row = 0;
		for (int line = screenOffset; line < getHeight() + screenOffset; line++) {
			this.activeBuffer.setLine(line, activeBuffer.createAlignmentLine(this.getWidth()));
			markDirty(row);
			row++;
		}
	}


	/**
	 * The check is the same as in clearTabStop: a cursor sitting one past the last cell does not
	 * index past the array.
	 */
	public void setTabStop() {
		int cursorCol = getCursorColumn();
		if (cursorCol < getWidth()) {
			boolean[] tabStops = this.activeBuffer.getTabStops();
			tabStops[cursorCol] = true;
		}
	}



	/**
	 * Absolute line index: the screen-relative cursor row plus the buffer's draw offset.
	 */
	public void recordCursorYPosition() {
		this.cursorYPosition = getCursorRow() + this.getCursorStart();
        Logger.debug("--- enter cursor Y pos: %s", this.cursorYPosition);
    }

    /**
     * Out-of-range rows are ignored. This lets shiftRowsUp and shiftRowsDown pass top-1, which is
     * -1 for a region starting at row 0.
     */
    protected void markDirty(int row) {
        if (row >= 0 && row < this.dirtyRows.length) {
            this.dirtyRows[row] = true;
        }
    }

    /**
     * Returns the view to the live screen by setting the draw offset equal to the screen offset.
     */
    public void commitInput() {
        int drawOffset = this.activeBuffer.getDrawOffset();
        int screenOffset = this.activeBuffer.getScreenOffset();
        if (drawOffset != screenOffset) {
            this.activeBuffer.setDrawOffset(screenOffset);
        }
    }

	public int getRenderHeight() {
	    return this.renderSettings.getLineHeight();
	}




    /**
     * A negative top becomes 0 and a negative bottom becomes the last row. Pairs that are out of
     * range or inverted are ignored completely and the cursor stays put. With 24 rows, (-1,-1)
     * gives 0..23 and (5,30) is rejected. On success the cursor goes to column 0, and to the
     * top-margin field's row when the buffer's reverse-video flag is set, or to row 0 otherwise.
     */
    public void setMargins(int top, int bottom) {
        Logger.debug("setMargins(int top = %d, int bot = %d)", top, bottom);
        int height = getHeight();
        if (top < 0) { top = 0; }
        if (bottom < 0) { bottom = height - 1; }

        boolean validTopMargin = top >= 0 && top < height;
        boolean validBottomMargin = bottom >= 0 && bottom < height;

        if (validTopMargin && validBottomMargin && bottom >= top) {
            setScrollTop(top);
            setScrollBottom(bottom);
            if (activeBuffer.isReverseVideo()) {
                setCursorColumn(0);
                setCursorRow(scrollTop);
            } else {
                setCursorColumn(0);
                setCursorRow(0);
            }
        }
    }




	/**
	 * Each step asks the buffer for the next tab stop. Only the row the cursor ends on is marked,
	 * which is enough because tab moves stay on one row.
	 */
	public void moveForward(int count) {
		for (int i = 0; i < count; i++) {
            activeBuffer.moveToNextTab();
		}
		markDirty(getCursorRow());
	}

    public int getCursorPixelY() {
        return LayoutUtils.computePixelY(getCursorRow(), this.renderSettings.getLineHeight(), 0);
    }

	public int getCursorColumn() {
		return this.activeBuffer.getCursorX();
	}

	/**
	 * Synchronized together with scrollBufferBy and shiftCursorNonNegative, so a snapshot does not
	 * interleave with a change to the draw offset.
	 */
	public synchronized CellGrid snapshot() {
        return new CellGrid(getHeight(), getWidth(), activeBuffer.getVisibleLines());
    }

	/**
	 * Rows are indexed by screen row and then by column; repeatLastChar reads cells this way.
	 */
	public long[][] getCells() {
		return activeBuffer.getVisibleLines();
	}

    /**
     * The narrowing cast keeps the low 16 bits of each long cell as the character and drops the
     * higher bits.
     */
    public String getCurrentLineText() {
        long[] line = activeBuffer.getVisibleCells();
        char[] chars = new char[line.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) line[i];
        }
        return new String(chars);
    }

    public long[] getCurrentLine() {
        return activeBuffer.getVisibleCells();
    }

	public int getHeight() {
		return activeBuffer.getRows();
	}

	public ScreenBuffer getActiveBuffer() {
		return this.activeBuffer;
	}

	public long[][] getCellAttributes() {
        return activeBuffer.getAllLines();
    }

	/**
	 * Example: absolute cursor Y 120 with screen offset 100 gives row 20.
	 */
	public int getCursorRow() {
		return activeBuffer.getCursorY() - activeBuffer.getScreenOffset();
	}

	/**
	 * A positive distance is capped at the screen offset, so the view cannot pass the live screen.
	 * No lower bound is applied here; shiftCursorNonNegative is the variant that floors at 0.
	 */
	public synchronized void scrollBufferBy(int distance) {
        int drawOffset = activeBuffer.getDrawOffset() + distance;
        int screenOffset = activeBuffer.getScreenOffset();
        if (drawOffset > screenOffset) {
            drawOffset = screenOffset;
        }
        activeBuffer.setDrawOffset(drawOffset);
    }

    public int getScrollTop() {
        int scrollTop;
        if (!alternateScreen) {
            scrollTop = this.scrollTop;
        } else {
            scrollTop = alternateScrollTop;
        }
        return scrollTop;
    }

	/**
	 * Returns the draw offset; recordCursorYPosition adds it to the cursor row.
	 */
	public int getCursorStart() {
		return activeBuffer.getDrawOffset();
	}

	/**
	 * Clamps to 0..height-1 before converting to an absolute line. Example: 24 rows, offset 100
	 * and row 30 give row 23, so the buffer's cursor Y is 123.
	 */
	public void setCursorRow(int row) {
        int screenOffset = activeBuffer.getScreenOffset();
        int maxRow = this.getHeight();

        if (row < 0) { row = 0; }
        if (row >= maxRow) { row = maxRow - 1; }
        activeBuffer.setCursorY(screenOffset + row);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(TerminalEmulator.class.getName()).append("\r\n");
        buf.append(activeBuffer.toString());
        return buf.toString();
    }

	/**
	 * The screen offset; reflowRows sets the draw offset to this value after adding or removing
	 * lines.
	 */
	public int getBufferEnd() {
		return activeBuffer.getScreenOffset();
	}

    /**
     * Converts a 1-based row to 0-based, so row 1 becomes 0; setCursorRow then clamps.
     */
    public void setCursorRowOneBased(int row) {
        setCursorRow(row - 1);
    }

    /**
     * Relative move; clamping in setCursorRow stops it at the top or bottom row.
     */
    public void moveCursorRowBy(int i) {
        setCursorRow(this.getCursorRow() + i);
    }

    /**
     * Returns true for the whole C0 range and the two extra code points, even those with no case
     * such as 0x00 or 0x1B, so printChar writes none of them. LF, VT and FF all call lineFeed, and
     * lineFeedMode is not read here. 0xFFFD, the Unicode replacement character, is consumed
     * without action.
     */
    public boolean handleControlChar(int codePoint) {
		if (codePoint >= 0x00 && codePoint <= 0x1F || codePoint == 0xFFFD || codePoint == 0xAFAF) {
			switch (codePoint) {
				case 0x07:
				    onBell();
                    break;
				case 0x08:
				    activeBuffer.moveBack(true);
					markDirty(getCursorRow());
                    break;
				case 0x09:
					activeBuffer.moveToNextTab();
					markDirty(getCursorRow());
                    break;
				case 0x0A:
				case 0x0B:
				case 0x0C:
					lineFeed();
                    break;
				case 0x0D:
				    activeBuffer.carriageReturn();
				    break;
                case 0xAFAF:
                    activeBuffer.moveBack(false);
                    break;
				case 0x0E:
				    activeBuffer.getCursorState().setAltFont(true);
					break;
				case 0x0F:
				    activeBuffer.getCursorState().setAltFont(false);
					break;
			}
			return true;
		}
		return false;
	}

    /**
     * Zero when the view shows the live screen and positive when it is scrolled back, for example
     * 30 for offsets 130 and 100.
     */
    public int getEditableLength() {
        return activeBuffer.getScreenOffset() - activeBuffer.getDrawOffset();
    }

	public boolean isAlternateScreen() {
        return alternateScreen;
    }

    private void setSavedCursorCol(int col) {
        if (!isAlternateScreen()) {
            this.savedCursorCol = col;
        } else {
            this.altSavedCursorCol = col;
        }
    }

    private void setScrollTop(int row) {
        if (!alternateScreen) {
            scrollTop = row;
        } else {
            alternateScrollTop = row;
        }
    }

    /**
     * Passes the current row count and 132 when the flag is true, or 80 otherwise, to the sink's
     * onCursorMove; it does nothing without a sink.
     */
    private void notifySizeChanged(boolean cols) {
        int rows = this.getHeight();
        int newCols = 80;
        if (cols) { newCols = 132; }
        if (this.outputSink != null) { this.outputSink.onCursorMove(rows, newCols); }
    }

    /**
     * Arguments to applyAttributes are (column, row, width, height). Any mode other than 0, 1 or 2
     * does nothing. When a case throws, the error is reported and logged with the cursor and
     * margins.
     */
    public void eraseDisplay(int modeCode) {
        int cursorCol = getCursorColumn();
        int cursorRow = getCursorRow();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();

        switch (modeCode) {
            // Example for width 80, cursor (10,5) and bottom margin 23: columns 10..79 of row 5
            // (70 cells), then rows 6..23 (18 rows). Rows 5..23 are marked.
            case 0:
                try {
                    activeBuffer.applyAttributes(cursorCol, cursorRow, getWidth() - cursorCol, 1);
                    activeBuffer.applyAttributes(0, cursorRow + 1, getWidth(), scrollBottom - cursorRow);
                    markDirtyRange(cursorRow, scrollBottom + 1);
                    return;
                } catch (Exception e) {
                    TerminalUtils.getInstance().getErrorReporter().report(e);
                    Logger.warn("args: Cursor: (%d:%d) Scroll regions: %d %d", cursorCol, cursorRow, scrollTop, scrollBottom);
                }
                break;
            // Covers columns 0 through the cursor, inclusive, on the cursor row, then the rows
            // from the top margin down to the row above the cursor.
            case 1:
                try {
                    activeBuffer.applyAttributes(0, cursorRow, cursorCol + 1, 1);
                    activeBuffer.applyAttributes(0, scrollTop, getWidth(), cursorRow - scrollTop);
                    markDirtyRange(0, cursorRow);
                    return;
                } catch (Exception e) {
                    TerminalUtils.getInstance().getErrorReporter().report(e);
                    Logger.warn("args: Cursor: (%d:%d) Scroll regions: %d %d", cursorCol, cursorRow, scrollTop, scrollBottom);
                }
                break;
            // A failure here runs into the default case, which returns.
            case 2:
                try {
                    activeBuffer.applyAttributes(0, 0, getWidth(), getHeight());
                    markDirtyRange(0, getHeight());
                    return;
                } catch (Exception e) {
                    TerminalUtils.getInstance().getErrorReporter().report(e);
                    Logger.warn("args: Cursor: (%d:%d) Scroll regions: %d %d", cursorCol, cursorRow, scrollTop, scrollBottom);
                }
            default:
                return;
        }
    }


    /**
     * Does nothing when the cursor is on or below the bottom margin, or when cursorRow + lines is
     * above the top margin. Each pass removes the line at startRow and inserts a blank styled line
     * at the bottom margin. The count is capped at the rows from startRow to the margin: margins
     * 0..23, cursor 20 and 10 lines give 4 passes. Each insert gets its own array copy of the
     * blank line.
     */
    public void insertLinesInRegion(int lines) {
        int cursorRow = getCursorRow();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();
        int offset = activeBuffer.getScreenOffset();
        long[] blankLine = activeBuffer.createStyledLine(getWidth());
        int startRow;

        if (cursorRow + lines < scrollTop || cursorRow >= scrollBottom) {
            return;
        } else {
            startRow = Math.max(cursorRow, scrollTop);
        }

        int linesToInsert = Math.min(lines, scrollBottom - startRow + 1);
        for (int i = 0; i < linesToInsert; i++) {
            activeBuffer.removeLine(offset + startRow);
            activeBuffer.insertLine(offset + scrollBottom, ArrayUtils.clone(blankLine));
        }
        markDirtyRange(startRow, scrollBottom + 1);
    }

    /**
     * Scrolls the whole region down once per count; the cursor row does not limit where the shift
     * starts.
     */
    public void insertLines(int amount) {
        for (int i = 0; i < amount; i++) {
            shiftRowsDown(hasScrollRegion(), getScrollTop(),  getScrollBottom());
        }
    }

    /**
     * Scrolls the whole region up once per count, starting at the top margin whatever the cursor
     * row.
     */
    public void deleteLines(int amount) {
        for (int i = 0; i < amount; i++) {
            shiftRowsUp(hasScrollRegion(), getScrollTop(), getScrollBottom());
        }
    }

    /**
     * Reads the color at index code from the scheme that ScreenStates builds and stores it as the
     * saved value for that same index, then notifies listeners.
     */
    public void setCharset(int code) {
        ColorScheme colorScheme = this.renderer.getColorScheme();
        int oldGSet = ScreenStates.getColorScheme(colorScheme.getSchemeStates()).getColor(code);
        colorScheme.setSavedScheme(code,  oldGSet);
        notifyScreenChanged();
    }

    /**
     * Code 0 clears the stop at the cursor column and code 3 clears all stops; other codes are
     * ignored.
     */
    public void clearTabStops(int code) {
        switch (code) {
            case 0:
                clearTabStop();
                break;
            case 3:
                clearAllTabStops();
                break;
        }
    }

    /**
     * Clamps to 0..width-1. Direct writes in the buffer can still leave the cursor at the width,
     * as the check in printChar shows.
     */
    public void setCursorColumn(int col) {
        if (col < 0) { col = 0; }
        if (col >= getWidth()) { col = getWidth() - 1; }
        activeBuffer.setCursorX(col);
    }

    public void setBufferOffset(int offset) {
        activeBuffer.setMaxLines(offset);
    }

    /**
     * Returns null without a listener. Otherwise it decodes a linear position by the buffer width:
     * with 80 columns, 165 becomes (5, 2). setPositionListener produces the same encoding.
     */
    public Point getCursorPosition() {
        Point position = null;
        if (positionListener != null) {
            int bufferWidth = getActiveBuffer().getColumns();
            int pos = positionListener.getPosition();
            position = new Point(pos % bufferWidth, pos / bufferWidth);
        }
        return position;
    }

    public byte[] getRawData() { return rawData; }

    private void setSavedCursorRow(int row) {
        if (!isAlternateScreen()) {
            this.savedCursorRow = row;
        } else {
            this.altSavedCursorRow = row;
        }
    }

    /**
     * Half-open range: rows start to end-1 are marked, and out-of-range rows are skipped by
     * markDirty.
     */
    protected void markDirtyRange(int start, int end) {
        for (int i = start; i < end; i++) {
            markDirty(i);
        }
    }

    public void setFocus(boolean focused) {
        this.renderer.setCursorEnabled(focused);
    }

    /**
     * Floors the draw offset at 0 but, unlike scrollBufferBy, does not cap it at the screen
     * offset.
     */
    public synchronized void shiftCursorNonNegative(int distance) {
        int drawOffset = this.activeBuffer.getDrawOffset() + distance;
        if (drawOffset < 0) { drawOffset = 0; }
        this.activeBuffer.setDrawOffset(drawOffset);
    }

    /**
     * While suspended nothing is written or marked. When the cursor sits one past the last column
     * and auto-wrap is on, the old row is marked and a carriage return plus line feed run before
     * the character is placed. The final mark covers the row the cursor ends on, including after
     * control characters.
     */
    public void printChar(char ch) {
        if (this.suspended) { return; }
        if (!handleControlChar(ch)) {
            if (activeBuffer.cursorX == activeBuffer.columns && activeBuffer.isAutoWrap()) {
                markDirty(activeBuffer.cursorY - activeBuffer.screenOffset);
                activeBuffer.carriageReturn();
                lineFeed();
            }
            activeBuffer.putChar(ch);
        }
        markDirty(activeBuffer.cursorY - activeBuffer.screenOffset);
    }

    /**
     * Suspended during the whole operation. Errors during reflow are sent to Crashlytics and the
     * method goes on with whatever state is left. resetDirtyRows runs after moveRowsInRegion has
     * set the new row count, so the array gets the new height. The alternate screen is left with
     * no dirty rows and the primary has all rows dirty. A saved column greater than the new width
     * becomes columns-1, and restoreCursor clamps again through its setters.
     */
    public void resize(int rows, int columns) {
        setSuspended(true);
        int oldRows = getHeight();
        int oldColumns = getWidth();
        int screenOffset = activeBuffer.getScreenOffset();
        try {
            reflowRows(columns, rows, oldRows, oldColumns, screenOffset);
            moveRowsInRegion(rows, columns, oldRows, oldColumns, screenOffset);
        } catch (Exception e) {
				Crashlytics.logException(e);
        }
        int cursorCol = getCursorColumn();
        int cursorRow = getCursorRow();
        if (cursorRow >= rows) {
            cursorRow = rows - 1;
        }
        if (cursorCol >= columns) {
            cursorCol = columns - 1;
        }
        setCursorColumn(cursorCol);
        setCursorRow(cursorRow);
        resetDirtyRows();
        if (isAlternateScreen()) {
            clearDirtyRows();
        } else {
            markAllDirty();
        }
        setSuspended(false);
        if (getSavedCursorCol() > columns) { setSavedCursorCol(columns - 1); }
        if (getSavedCursorRow() > rows) { setSavedCursorRow(rows - 1); }
    }

    public PositionListener getPositionListener() { return positionListener; }

    public void setSuspended(boolean suspended) { this.suspended = suspended; }


    /**
     * Example with width 80, cursor column 75 and count 10: 5 cells starting at column 75 are
     * written in place. Nothing shifts to the right, unlike insertSpacesWithAttributes.
     */
    public void insertBlankCells(int count) {
        int cursorCol = getCursorColumn();
        int cursorRow = getCursorRow();
        int charsLeft = getWidth() - cursorCol;
        int padding = Math.min(charsLeft, count);
        activeBuffer.applyAttributes(cursorCol, cursorRow, padding, 1);
        markDirty(cursorRow);
    }

    /**
     * The argument is used as the target column and the row stays the same. Mode 2 is used when
     * the buffer's reverse-video flag is set, which clamps the row into the scroll region.
     */
    public void moveCursorToRow(int column) {
        moveCursorTo(column, getCursorRow(), activeBuffer.isReverseVideo() ? 2 : 0);
        markDirty(getCursorRow());
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public void eraseCharacters(int count) {
        activeBuffer.deleteCharacters(getCursorColumn(), this.getCursorRow(), count);
        markDirty(getCursorRow());
    }

    /**
     * The mirror of insertLinesInRegion, with the same early return and the same cap on the count:
     * each pass removes the line at the bottom margin and inserts a blank styled copy at startRow,
     * so rows between them move down.
     */
    public void deleteLinesInRegion(int lines) {
        int cursorRow = getCursorRow();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();
        int startRow;
        int offset = activeBuffer.getScreenOffset();
        if (cursorRow + lines >= scrollTop && cursorRow < scrollBottom) {
            startRow = Math.max(cursorRow, scrollTop);
        } else {
            return;
        }
        int linesToDelete = Math.min(lines, scrollBottom - startRow + 1);
        long[] blankLine = activeBuffer.createStyledLine(getWidth());
        for (int i = 0; i < linesToDelete; i++) {
            activeBuffer.removeLine(offset + scrollBottom);
            activeBuffer.insertLine(offset + startRow, ArrayUtils.clone(blankLine));
        }
        markDirtyRange(startRow, scrollBottom + 1);
    }

    protected int getScrollBottom() {
        int scrollBottom;
        if (!alternateScreen) {
            scrollBottom = this.scrollBottom;
        } else {
            scrollBottom = alternateScrollBottom;
        }
        return scrollBottom;
    }

    /**
     * Reads the character in the cell left of the cursor; at column 0 there is none, so nothing
     * happens. Each copy goes through printChar, so wrapping, dirty marking and control-character
     * handling apply as for normal input.
     */
    public void repeatLastChar(int count) {
        int cursorCol = getCursorColumn();
        int cursorRow = getCursorRow();
        if (cursorCol == 0) {
            return;
        }
        long charCell = getCells()[cursorRow][cursorCol - 1];
        char ch = TerminalCellUtils.getChar(charCell);
        for (int i = 0; i < count; i++) {
            printChar(ch);
        }
    }

    public int getWidth() {
        return activeBuffer.getColumns();
    }

    public void setOnlineMode(boolean onlineMode) {
        Logger.debug("SetOnlineMode = %s", onlineMode);
        this.onlineMode = onlineMode;
    }

    public void moveBackward(int count) {
        for (int i = 0; i < count; i++) {
            activeBuffer.moveToPrevTab();
        }
        markDirty(getCursorRow());
    }

    /**
     * Example with 80 columns, cursor column 10 and 5 spaces: cells 10..74 are copied to 15..79,
     * and the 5 cells that moved past the end are dropped. Cells 10..14 are then filled with a
     * blank that carries the current colors and flags. System.arraycopy handles overlapping ranges
     * within one array. The copy length assumes the line holds exactly as many cells as the buffer
     * has columns.
     */
    public void insertSpacesWithAttributes(int spaces) {
        CursorState cursorState = activeBuffer.getCursorState();
        int startPos = getCursorColumn();
        int row = getCursorRow();
        int currentRow = activeBuffer.getScreenOffset() + row;
        int lineEditEnd = activeBuffer.getColumns();
        int editWidth = Math.min(lineEditEnd - startPos, spaces);
        long[] line = this.activeBuffer.getLine(currentRow);
        long attribs = TerminalCellUtils.packAttributes(' ',
            cursorState.getForeColor(),
            cursorState.getBackColor(),
            cursorState.isBold(),
            false,
            cursorState.isUnderline(),
            cursorState.isBlink(),
            cursorState.isInverse(),
            cursorState.isItalic(),
            activeBuffer.isInvisible(),
            cursorState.isStrikeThrough(),
            cursorState.isDim()
        );
        int rightSideLength = editWidth + startPos;
        System.arraycopy(line, startPos, line, rightSideLength, line.length - editWidth - startPos);
        for (int i = startPos; i < rightSideLength; i++) {
            line[i] = attribs;
        }
        markDirty(row);
    }

    /**
     * Sets the buffer's insert-mode flag; setMode calls it for mode 4.
     */
    public void setOriginMode(boolean active) {
        activeBuffer.setInsertMode(active);
    }

    public TerminalSettings getRenderSettings() {
        return renderSettings;
    }

    /**
     * The renderer prepares for the new settings before the field changes, so the draw and render
     * methods read the new line height only after that.
     */
    public void setRenderSettings(TerminalSettings settings) {
        this.renderer.prepare(settings);
        this.renderSettings = settings;
    }

    public void setListener(TerminalCallbacks callbacks) { this.listener = callbacks; }

    public void setOutputSink(OutputSink sink) { this.outputSink = sink; }

    /**
     * Resets each visible line by absolute index, from the screen offset through offset + height -
     * 1.
     */
    protected void clearVisibleLines() {
        int offset = activeBuffer.getScreenOffset();
        for (int i = offset; i < offset + getHeight(); i++) { activeBuffer.resetLine(i); }
    }

    public void setTitleUpdated(boolean titleUpdated) { this.titleUpdated = titleUpdated; }

    // Rewraps the stored lines to the new column count.
    private void reflowRows(int columns, int rows, int oldRows, int oldColumns, int screenOffset) {

        // Narrowing the primary screen walks every stored line from index 0, scrollback included.
        // The line count is read again on each pass, so lines inserted during the walk are
        // processed as well.
        if (columns < oldColumns) {
            if (!isAlternateScreen()) {
                for (int row = 0; row < activeBuffer.getLineCount() - 1; row++) {
                    long[] currentRow = activeBuffer.getLine(row);
                    long[] nextRow = activeBuffer.getLine(row + 1);
                    long[] newCurrentRow = this.activeBuffer.newBlankLine(columns);
                    long[] newNextRow;
                    // The next line starts a new logical line, so the current one is cut at the
                    // new width and its overflow goes onto a new line. That line is inserted,
                    // flagged as wrapped, only when some overflow cell differs from space and NUL.
                    // Example: 100 columns narrowed to 80 gives a 20-cell overflow in an 80-cell
                    // line.
                    if (!TerminalCellUtils.isWrapped(nextRow[0])) {
                        int newNextRowLength;
                        // The overflow line is at least the new width; going from 200 to 80
                        // columns makes it 120 cells long, and the next pass splits it again
                        // because it now sits at row+1.
                        if (currentRow.length - columns < columns) {
                            newNextRowLength = columns;
                        } else {
                            newNextRowLength = currentRow.length - columns;
                        }
                        newNextRow = this.activeBuffer.newBlankLine(newNextRowLength);
                        System.arraycopy(currentRow, 0, newCurrentRow, 0, columns);
                        System.arraycopy(currentRow, columns, newNextRow, 0, currentRow.length - columns);
                        activeBuffer.setLine(row, newCurrentRow);
                        for (long i : newNextRow) {
                            if (i != ' ' && i != '\0') {
                                newNextRow[0] = TerminalCellUtils.setWrapped(newNextRow[0], true);
                                activeBuffer.insertLine(row + 1, newNextRow);
                                // Inserting a line above the cursor moves its absolute Y down by
                                // one; the screen offset advances by one and the view snaps to the
                                // live screen.
                                if (row != activeBuffer.getCursorY()) {
                                    activeBuffer.setCursorY(activeBuffer.getCursorY() + 1);
                                }
                                activeBuffer.incrementScreenOffset();
                                activeBuffer.setDrawOffset(getBufferEnd());
                                break;
                            }
                        }
                    } else {
                        // The next line continues this one, so the overflow is put in front of it
                        // and the merged line keeps the wrapped flag. From 100 to 80 columns, a
                        // 100-cell continuation becomes 120 cells, which a later pass splits.
                        nextRow[0] = TerminalCellUtils.setWrapped(nextRow[0], false);
                        newNextRow = this.activeBuffer.newBlankLine(nextRow.length + currentRow.length - columns);
                        System.arraycopy(currentRow, 0, newCurrentRow, 0, columns);
                        System.arraycopy(currentRow, columns, newNextRow, 0, currentRow.length - columns);
                        System.arraycopy(nextRow, 0, newNextRow, currentRow.length - columns, nextRow.length);
                        newNextRow[0] = TerminalCellUtils.setWrapped(newNextRow[0], true);
                        activeBuffer.setLine(row, newCurrentRow);
                        activeBuffer.setLine(row + 1, newNextRow);
                    }
                }
                // The loop stops before the last line, so it is cut here. Its overflow cells are
                // scanned only to decide whether the cursor and screen offset move down by one.
                long[] lastLine = this.activeBuffer.getLine(activeBuffer.getLineCount() - 1);
                long[] newLine = this.activeBuffer.newBlankLine(columns);
                int newSpStrLength;
                long[] newSpStr;
                if (lastLine.length - columns < columns) {
                    newSpStrLength = columns;
                } else {
                    newSpStrLength = lastLine.length - columns;
                }
                newSpStr = this.activeBuffer.newBlankLine(newSpStrLength);
                System.arraycopy(lastLine, 0, newLine, 0, columns);
                System.arraycopy(lastLine, columns, newSpStr, 0, lastLine.length - columns);
                activeBuffer.setLine(activeBuffer.getLineCount() - 1, newLine);
                for (int i = 0; i < oldColumns - columns; i++) {
                    if (newSpStr[i] != ' ' && newSpStr[i] != '\0') {
                        newSpStr[0] = TerminalCellUtils.setWrapped(newSpStr[0], true);
                        if (activeBuffer.getLineCount() - 1 != activeBuffer.getCursorY()) {
                            activeBuffer.setCursorY(activeBuffer.getCursorY() + 1);
                        }
                        activeBuffer.incrementScreenOffset();
                        activeBuffer.setDrawOffset(getBufferEnd());
                        break;
                    }
                }
            } else {
                // On the alternate screen only the visible rows are cut to the new width, with no
                // rewrapping.
                for (int i = 0; i < oldRows; i++) {
                    long[] line = activeBuffer.getLine(screenOffset + i);
                    long[] newLine = this.activeBuffer.newBlankLine(columns);
                    System.arraycopy(line, 0, newLine, 0, columns);
                    activeBuffer.setLine(screenOffset + i, newLine);
                }
            }
        } else if (oldColumns < columns) {
            // Widening the alternate screen copies each visible row into a blank line of the new
            // width; the min keeps the copy within both arrays.
            if (isAlternateScreen()) {
                for (int i = 0; i < oldRows; i++) {
                    long[] line = activeBuffer.getLine(screenOffset + i);
                    long[] newLine = this.activeBuffer.newBlankLine(columns);
                    System.arraycopy(line, 0, newLine, 0, line.length < columns ? line.length : columns);
                    activeBuffer.setLine(screenOffset + i, newLine);
                }
            } else {
                // Widening the primary screen pulls continuation lines back up into the line
                // before them where they fit.
                for (int row = 0; row < activeBuffer.getLineCount() - 1; row++) {
                    final long[] currentRow = activeBuffer.getLine(row);
                    final long[] nextRow = activeBuffer.getLine(row + 1);
                    long[] newNextRow;
                    final long[] newCurrentRow;
                    if (TerminalCellUtils.isWrapped(nextRow[0])) {
                        // firstChar ends as the highest index holding a cell other than space or
                        // NUL. The scan stops before index 0, so it stays 0 when only cell 0 or
                        // nothing is filled.
                        int firstChar = 0;
                        for (int i = nextRow.length - 1; i > 0; i--) {
                            if (nextRow[i] != ' ' && nextRow[i] != '\0') {
                                firstChar = i;
                                break;
                            }
                        }
                        newCurrentRow = this.activeBuffer.newBlankLine(columns);
                        nextRow[0] = TerminalCellUtils.setWrapped(nextRow[0], false);
                        // Example with 80 widened to 100 columns: if firstChar is 14, 80 + 15 = 95
                        // fits, so the lines are joined, the continuation is removed, and the
                        // cursor Y and screen offset move up by one. If firstChar is 30, 111 does
                        // not fit, so 20 cells move up and the remaining 11 start a new wrapped
                        // line.
                        if ((oldColumns + firstChar + 1) <= columns) {
                            System.arraycopy(currentRow, 0, newCurrentRow, 0, oldColumns);
                            System.arraycopy(nextRow, 0, newCurrentRow, oldColumns, firstChar + 1);
                            activeBuffer.setLine(row, newCurrentRow);
                            activeBuffer.removeLine(row + 1);
                            if (row != activeBuffer.getCursorY()) {
                                activeBuffer.setCursorY(activeBuffer.getCursorY() - 1);
                            }
                            activeBuffer.decrementScreenOffset();
                            activeBuffer.setDrawOffset(getBufferEnd());
                        } else {
                            newNextRow = this.activeBuffer.newBlankLine(columns);
                            System.arraycopy(currentRow, 0, newCurrentRow, 0, oldColumns);
                            System.arraycopy(nextRow, 0, newCurrentRow, oldColumns, columns - oldColumns);
                            System.arraycopy(nextRow, columns - oldColumns, newNextRow, 0, firstChar + 1 - columns + oldColumns);
                            newNextRow[0] = TerminalCellUtils.setWrapped(newNextRow[0], true);
                            activeBuffer.setLine(row, newCurrentRow);
                            activeBuffer.setLine(row + 1, newNextRow);
                        }
                    } else {
                        // Lines that are not continued are only padded to the new width.
                        newCurrentRow = this.activeBuffer.newBlankLine(columns);
                        System.arraycopy(currentRow, 0, newCurrentRow, 0, currentRow.length);
                        activeBuffer.setLine(row, newCurrentRow);
                    }
                }
                final long[] lastLine = activeBuffer.getLine(activeBuffer.getLineCount() - 1);
                long[] newLine = this.activeBuffer.newBlankLine(columns);
                System.arraycopy(lastLine, 0, newLine, 0, lastLine.length);
            activeBuffer.setLine(activeBuffer.getLineCount() - 1, newLine);
            }
        }
        // The width is updated only after every line is rebuilt, so getWidth reports the old width
        // throughout the reflow.
        activeBuffer.setColumns(columns);
    }

    /**
     * DEC private modes by number; codes not listed are ignored, and modes 2 and 8 are only
     * logged.
     */
    public void setPrivateMode(int code, boolean on) {
        switch (code) {
            case 1:
                this.cursorKeyMode = on;
                Logger.debug("setMode Control cursor via CSI = %s", on);
                break;
            case 2:
                Logger.debug("Switch to V52 mode %s", on);
                break;
            // Resets the primary margin fields directly, homes the cursor, clears and marks the
            // visible lines, then reports 132 or 80 columns to the sink. The buffer's own width is
            // not changed here.
            case 3:
                scrollTop = 0;
                scrollBottom = getHeight() - 1;
                moveCursorTo(0, 0, 0);
                clearVisibleLines();
                if (on) {
                    Logger.debug("setMode Set size to 132");
                } else {
                    Logger.debug("setMode Set size to 80");
                }
                markDirtyRange(0, getHeight());
                notifySizeChanged(on);
                break;
            case 5:
                Logger.debug("setMode Reverse video = %s", on);
                this.reverseVideo = on;
                markDirtyRange(0, getHeight());
                break;
            // Sets the buffer flag that setMargins, moveCursorToRow and deviceStatusReport read to
            // make rows relative to the scroll region, then homes the cursor to the top margin or
            // to row 0.
            case 6:
                Logger.debug("setMode Indepent lines on screen = %s", on);
                activeBuffer.setReverseVideo(on);
                if (on) {
                    setCursorRow(getScrollTop());
                } else {
                    setCursorRow(0);
                }
                setCursorColumn(0);
                break;
            // printChar reads this auto-wrap flag to decide whether writing past the last column
            // wraps.
            case 7:
                Logger.debug("setMode SetAutoWrapLineMode = %s", on);
                activeBuffer.setAutoWrap(on);
                break;
            case 8:
                Logger.debug("setMode Set auto-repeate mode = %s", on);
                break;
            case 20:
                Logger.debug("setMode Set line feed to: %s", on);
                this.lineFeedMode = on;
                break;
            case 47:
                Logger.debug("setMode Alternate screen using = %s", on);
                setAlternateScreen(on);
                break;
            // When leaving, the alternate screen's region is cleared while it is still active,
            // before the primary screen comes back.
            case 1047:
                Logger.debug("setMode Alternate screen using with clearing= %s", on);
                if (!on && alternateScreen) {
                    activeBuffer.applyAttributes(0, getScrollTop(), getWidth(), getScrollBottom() - getScrollTop() + 1);
                    markDirtyRange(0, getHeight());
                }
                setAlternateScreen(on);
                break;
            // The cursor is saved before the switch, so it goes into the primary pair, and it is
            // restored after switching back, from the same pair. The alternate region is cleared
            // once it is active.
            case 1049:
                Logger.debug("setMode Alternate screen using with saving cursor = %s", on);
                if (on) {
                    saveCursor();
                }
                setAlternateScreen(on);
                if (on) {
                    activeBuffer.applyAttributes(0, getScrollTop(), getWidth(), getScrollBottom() - getScrollTop() + 1);
                }
                if (!on) {
                    restoreCursor();
                }
                break;
            case 25:
                    setCursorVisible(on);
                break;

        }
    }

    /**
     * Shrinking the primary screen moves the screen offset only when the cursor would fall off.
     * Going from 24 to 20 rows with the cursor on row 22 advances the offset by 4, leaving the
     * cursor on row 18. The alternate screen removes its bottom rows instead, from the last one
     * up. Growing adds blank rows only when the width is unchanged or on the alternate screen.
     * Margins of the active screen are always reset to the new full height.
     */
    private void moveRowsInRegion(int rows, int columns, int oldRows, int oldColumns, int screenOffset) {
        if (rows < oldRows) {
            if (!alternateScreen) {
                if (getCursorRow() >= rows) {
                    for (int i = rows; i < oldRows; i++) {
                        activeBuffer.incrementScreenOffset();
                        activeBuffer.setDrawOffset(activeBuffer.getScreenOffset());
                    }
                }
            } else {
                for (int i = oldRows - 1; i >= rows; i--) {
                    activeBuffer.removeLine(i + screenOffset);
                }
            }
        } else if (rows > oldRows) {
            if (columns == oldColumns || isAlternateScreen()) {
                for (int i = oldRows; i < rows; i++) {
                    activeBuffer.setLine(i + screenOffset, activeBuffer.newBlankLine(columns));
                }
            }
        }
        setScrollTop(0);
        setScrollBottom(rows - 1);
        activeBuffer.setRows(rows);
    }

    public void setDirectionalMode(boolean on) {
        this.activeBuffer.setInvisibleMode(on);
    }

    public ColorScheme getColorScheme() {
        return this.renderer.getColorScheme();
    }

    public void setIconTitle(String title) {
        this.iconTitle = title;
    }

    /**
     * At the top margin, moving up scrolls the region down; at the bottom margin, moving down
     * scrolls it up. Otherwise the cursor moves one row with mode 0, so the row is limited only by
     * the screen edges.
     */
    public void moveCursorVertically(boolean up) {
        int cursorRow = getCursorRow();
        if (up) {
            if (cursorRow == getScrollTop()) {
                shiftRowsDown(hasScrollRegion(), getScrollTop(), getScrollBottom());
            } else {
                moveCursorTo(getCursorColumn(), getCursorRow() - 1, 0);
            }
        } else {
            if (cursorRow == getScrollBottom()) {
                shiftRowsUp(hasScrollRegion(), getScrollTop(), getScrollBottom());
            } else {
                moveCursorTo(getCursorColumn(), getCursorRow() + 1, 0);
            }
        }
    }

    /**
     * Walks from the top down, so each slot is read before the row below is moved into it. Example
     * with margins 0..23: rows 1..23 move to 0..22, row 23 gets a new styled line, and marking
     * starts at -1, which markDirty skips.
     */
    protected void shiftRowsUp(boolean margin, int scrollTopRow, int scrollBottomRow) {
        int screenOffset = activeBuffer.getScreenOffset();
        for (int row = scrollTopRow + 1; row < scrollBottomRow + 1; row++) {
            int fromRow = screenOffset + row;
            int toRow = fromRow - 1;
            long[] chars = activeBuffer.getLine(fromRow);
            activeBuffer.resetLine(fromRow);
            activeBuffer.setLine(toRow, chars);
        }
        activeBuffer.setLine(screenOffset + scrollBottomRow, activeBuffer.createStyledLine(getWidth()));
        markDirtyRange(scrollTopRow - 1, scrollBottomRow + 1);
    }

    /**
     * Example with cursor column 10 and width 80: mode 0 covers 70 cells from column 10, mode 1
     * covers 11 cells (0..10), and mode 2 covers all 80. Any other mode leaves both ends at 0, so
     * the width passed on is 0.
     */
    public void eraseInLine(int modeCode) {
        int cursorCol = getCursorColumn();
        int cursorRow = getCursorRow();

        int startPos = 0;
        int endPos = 0;

        switch (modeCode) {
            case 0:
                startPos = cursorCol;
                endPos = getWidth();
                break;
            case 1:
                startPos = 0;
                endPos = cursorCol + 1;
                break;
            case 2:
                startPos = 0;
                endPos = getWidth();
                break;
        }
        int editWidth = endPos - startPos;
        activeBuffer.applyAttributes(startPos, cursorRow, editWidth, 1);
        markDirty(cursorRow);
    }

    /**
     * Non-private modes: 4 goes to setOriginMode, 20 sets the line-feed flag, 2 is only logged,
     * and other codes are ignored.
     */
    public void setMode(int code, boolean on) {
        switch (code) {
            case 2:
                Logger.debug("Switch to V52 mode %s", on);
                break;
            case 4:
                setOriginMode(on);
                break;
            case 20:
                Logger.debug("setMode Set line feed to: %s", on);
                this.lineFeedMode = on;
                break;
        }
    }


    /**
     * The canvas is moved down one line height for the renderer and moved back afterwards, so the
     * caller's canvas ends with the transform it had before.
     */
    public void draw(Canvas canvas, int firstRow, int lastRow) {
        int lineHeight = this.renderSettings.getLineHeight();
        canvas.translate(0, lineHeight);
        this.renderer.draw(canvas, this.renderSettings, firstRow, lastRow);
        canvas.translate(0, -lineHeight);
    }

    /**
     * Sets the title and icon title to the same value; titleUpdated is not changed, unlike
     * setWindowTitle.
     */
    public void setIconAndTitle(String title) {
        this.title = title;
        this.iconTitle = title;
    }

    public void setCursorVisible(boolean visible) {
        this.cursorVisible = visible;
    }

    /**
     * Stores column and row as a saved-scheme entry in the renderer's color scheme, installs that
     * scheme again and notifies listeners.
     */
    public void setCursorPosition(int column, int row) {
        ColorScheme scheme = this.renderer.getColorScheme();
        scheme.setSavedScheme(column, row);
        this.renderer.setColorScheme(scheme);
        notifyScreenChanged();
    }

    /**
     * Raises titleUpdated, which callers read with isTitleUpdated and clear with setTitleUpdated.
     */
    public void setWindowTitle(String title) {
        this.windowTitle = title;
        this.titleUpdated = true;
    }

    /**
     * Nothing happens when the requested screen is already current. After the switch, resize acts
     * on the newly active buffer, so a size mismatch is settled by resizing that buffer to the
     * other one's size; this happens only when a sink is set. On entry the primary margins are
     * copied to the alternate screen, which overrides the margins resize set. On exit every row is
     * marked for a full redraw.
     */
    protected final void setAlternateScreen(boolean extended) {
        if (this.alternateScreen != extended) {
            alternateScreen = extended;
            if (extended) {
                activeBuffer = buffers[1];
                if ((activeBuffer.getColumns() != buffers[0].getColumns()
                        || activeBuffer.getRows() != buffers[0].getRows())
                        && outputSink != null) {
                    resize(buffers[0].getRows(), buffers[0].getColumns());
                }
                alternateScrollTop = scrollTop;
                alternateScrollBottom = scrollBottom;
                clearDirtyRows();
            } else {
                activeBuffer = buffers[0];
                if ((activeBuffer.getColumns() != buffers[1].getColumns()
                        || activeBuffer.getRows() != buffers[1].getRows())
                        && outputSink != null) {
                    resize(buffers[1].getRows(), buffers[1].getColumns());
                }
                markAllDirty();
            }
        }
    }

    // Mode 0 leaves the row unclamped, 2 always clamps it to the scroll region,
    // any other mode clamps only while the cursor is inside that region.
    public void moveCursorTo(int col, int row, int code) {
        int oldRow = getCursorRow();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();
        if (col < 0) { col = 0; }
        if (col >= getWidth()) { col = getWidth() - 1; }

        // Example with margins 5..20: mode 1 with the cursor on row 10 and a target of row 2 gives
        // 5. With the cursor on row 2, above the region, a target of 0 stays 0, while mode 2 would
        // give 5. The screen-edge clamp below applies in every mode.
        if (code != 0) {
            if (oldRow >= scrollTop || code == 2) {
                if (row < scrollTop) { row = scrollTop; }
            }
            if (oldRow <= scrollBottom || code == 2) {
                if (row > scrollBottom) { row = scrollBottom; }
            }
        }
        if (row < 0) { row = 0; }
        if (row >= getHeight()) { row = getHeight() - 1; }

        setCursorColumn(col);
        setCursorRow(row);
        markDirty(oldRow);
        markDirty(row);
    }

    /**
     * Does nothing unless top is above bottom. It walks from bottom-1 upward, so each line moves
     * one row down before its slot is reused; the old bottom line is overwritten, and a new styled
     * line fills the top margin.
     */
    protected void shiftRowsDown(boolean margin, int scrollTopRow, int scrollBottomRow) {
        if (scrollTopRow < scrollBottomRow) {
            int screenOffset = activeBuffer.getScreenOffset();
            for (int row = scrollBottomRow - 1; row >= scrollTopRow; row--) {
                int fromRow = screenOffset + row;
                int toRow = fromRow + 1;
                long[] chars = activeBuffer.getLine(fromRow);
                activeBuffer.resetLine(toRow);
                activeBuffer.setLine(toRow, chars);
            }
            activeBuffer.setLine(screenOffset + scrollTopRow, activeBuffer.createStyledLine(getWidth()));
            markDirtyRange(scrollTopRow - 1, scrollBottomRow + 1);
        }
    }

    /**
     * 38 and 48 also fall inside the foreground and background ranges, which is how
     * applyGraphicRendition reaches this test.
     */
    private static final boolean isExtendedColor(int code) {
         return code == 38 || code == 48;
    }
    private static final boolean isBackgroundColor(int code) {
         return 40 <= code && code <= 49 || 100 <= code && code <= 107;
    }
    private static final boolean isForegroundColor(int code) {
         return 30 <= code && code <= 39 || 90 <= code && code <= 97;
    }

    /**
     * 40..47 map to 0..7 and 100..107 to 8..15, so 103 gives 11. Code 49, the default background,
     * and any other value give -1.
     */
    private static final int backgroundIndex(int attribute) {
         if (attribute == 49) {
             return -1;
         }
         if (40 <= attribute && attribute <= 47) {
             return attribute - 40;
         }
         if (100 <= attribute && attribute <= 107) {
             return (attribute - 100) + 8;
         }
         return -1;
    }
    /**
     * 30..37 map to 0..7 and 90..97 to 8..15, so 97 gives 15. Code 39 and any other value give -1.
     */
    private static final int foregroundIndex(int attribute) {
         if (attribute == 39) {
             return -1;
         }
         if (30 <= attribute && attribute <= 37) {
             return attribute - 30;
         }
         if (90 <= attribute && attribute <= 97) {
             return (attribute - 90) + 8;
         }
         return -1;
    }

    /**
     * Processes entries 0 through index, capped at the last entry; an empty array resets. Example:
     * [1,31] with index 1 sets bold and foreground 1, and [38,5,208] sets foreground 208. When 38
     * or 48 is followed by a value other than 5, only that value is used up and the loop goes on
     * with the next entry. A 38/48 sequence cut off at the end stops processing.
     */
    public void applyGraphicRendition(int[] codeses, int index) {
        CursorState state = activeBuffer.getCursorState();
        if (codeses.length == 0) {
            state.reset();
        } else {
            int last = Math.min(index, codeses.length - 1);
            for (int i = 0; i <= last; i++) {
                int code = codeses[i];
                if (code == -1 || code == 0) {
                    state.reset();
                } else if (code == 1) {
                    state.setBold(true);
                } else if (code == 4) {
                    state.setUnderline(true);
                } else if (code == 5) {
                    state.setBlink(true);
                } else if (code == 6) {
                    state.setRapidBlink(true);
                } else if (code == 7) {
                    state.setInverse(true);
                } else if (code == 10) {
                    state.setAltFont(false);
                } else if (code == 11) {
                    state.setAltFont(true);
                } else if (code == 21 || code == 22) {
                    state.setBold(false);
                } else if (code == 24) {
                    state.setUnderline(false);
                } else if (code == 25) {
                    state.setRapidBlink(false);
                    state.setBlink(false);
                } else {
                    boolean isForeground = isForegroundColor(code);
                    boolean isBackround = isBackgroundColor(code);
                    if (isForeground || isBackround) {
                        if (isExtendedColor(code)) {
                            if (i + 1 > last) {
                                break;
                            }
                            i++;
                            int param = codeses[i];
                            if (param == 5) {
                                if (i + 1 > last) {
                                    break;
                                }
                                i++;
                                int colorIndex = codeses[i];
                                if (isForeground) {
                                    state.setForeColor(colorIndex);
                                } else {
                                    state.setBackColor(colorIndex);
                                }
                            }
                        } else {
                            if (isForeground) {
                                state.setForeColor(foregroundIndex(code));
                            } else {
                                state.setBackColor(backgroundIndex(code));
                            }
                        }
                    } else {
                        state.reset();
                    }
                }
            }
        }
    }

    /**
     * Code 5 sends a fixed reply, and code 6 reports the 1-based cursor as row;column. Example:
     * cursor column 9, row 4 and flag false give ESC[5;10R; a true flag adds '?' after the
     * bracket. While the buffer's reverse-video flag is set, the row counts from the top margin.
     * Codes 0, 3 and any others send nothing.
     */
    public void deviceStatusReport(int code, boolean code2) {
        String out = null;
        switch (code) {
            case 5:
                sendOutput(TerminalResponses.deviceStatusReport);
                break;
            case 6:
                int cursorCol = getCursorColumn() + 1;
                int cursorRow = getCursorRow();
                if (activeBuffer.isReverseVideo()) {
                    cursorRow -= getScrollTop();
                }
                cursorRow++;
                if (code2) {
                    out = String.format(Locale.US,"%c[?%d;%dR", 0x1B , cursorRow, cursorCol);
                } else {
                    out = String.format(Locale.US,"%c[%d;%dR", 0x1B , cursorRow, cursorCol);
                }
                break;
            case 0:
            case 3:
        }
        if (out != null) {
            sendOutput(out.getBytes());
        }
    }

    /**
     * Output is dropped when no sink is set.
     */
    public void sendOutput(byte[] bytes) {
        if (this.outputSink != null) { this.outputSink.write(bytes); }
    }


    /**
     * Same canvas shift as draw, but the work goes to the renderer's render method.
     */
    public void render(Canvas canvas, int firstRow, int lastRow) {
        int lineHeight = this.renderSettings.getLineHeight();
        canvas.translate(0, lineHeight);
        this.renderer.render(canvas, this.renderSettings, firstRow, lastRow);
        canvas.translate(0, -lineHeight);
    }

    /**
     * Installs a clone rather than the given instance. If cloning fails, the error is reported and
     * the renderer keeps its current scheme.
     */
    public void restoreRendererState(ColorScheme colorScheme) {
        try {
            this.renderer.setColorScheme(colorScheme.clone());
        } catch (CloneNotSupportedException e) {
            TerminalUtils.getInstance().getErrorReporter().report(e);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A non-null listener gets the cursor position right away as row * columns + column; row 2,
     * column 5 and 80 columns give 165.
     */
    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
        if (positionListener != null) {
            this.positionListener.onPositionChanged(getCursorRow() * getActiveBuffer().getColumns() + getCursorColumn());
        }
    }

}
