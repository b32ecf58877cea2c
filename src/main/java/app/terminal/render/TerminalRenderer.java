/*
 * Paints the emulator's lines on a canvas. render draws the whole drawn window with the cursor and
 * the view's padding; draw repaints a clipped range of rows without it. Both go to drawRows, which
 * fills the area once with the default background, then draws only cells whose background differs,
 * then each printable glyph with its attributes.
 */
package app.terminal.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.terminal.buffer.TerminalCellUtils;
import c.c.terminal.ColorScheme;
import c.c.terminal.ScreenStates;
import c.c.terminal.TerminalSettings;

/**
 * Paints the emulator's cells with the colour scheme and the settings' font. The canvas comes
 * shifted down one line, so row r ends at r * line height.
 */
class TerminalRenderer {
    private final TerminalEmulator emulator;
    private final Paint paint = new Paint();
    private ColorScheme colorScheme = ScreenStates.getColorScheme(ScreenStates.getDefaultColorScheme());
    private boolean cursorEnabled = true;

    TerminalRenderer(TerminalEmulator emulator) {
        this.emulator = emulator;
    }

    ColorScheme getColorScheme() {
        return colorScheme;
    }

    void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    void setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
    }

    /**
     * Run at the start of every drawRows, so font changes in the settings show on the next draw.
     */
    void prepare(TerminalSettings settings) {
        paint.setTypeface(settings.getTypeface());
        paint.setTextSize(settings.getTextSize());
        paint.setAntiAlias(true);
    }

    /** The drawn window (scroll-back included) with the cursor, offset by the view's padding. */
    void render(Canvas canvas, TerminalSettings settings, int top, int left) {
        long[][] lines = emulator.getCells();
        // Row in getCells' array where the cursor sits, worked out from the emulator's buffer and
        // cursor positions.
        int cursorRow = emulator.getBufferEnd() - emulator.getCursorStart() + emulator.getCursorRow();
        drawRows(canvas, settings, lines, 0, lines.length - 1, top, left, cursorRow);
    }

    /** Screen rows firstRow..lastRow, without the cursor. */
    void draw(Canvas canvas, TerminalSettings settings, int firstRow, int lastRow) {
        long[][] lines = emulator.getCells();
        // Rows are clipped to the array; a cursor row of -1 matches no row, so no cursor is drawn.
        drawRows(canvas, settings, lines, Math.max(firstRow, 0), Math.min(lastRow, lines.length - 1), 0, 0, -1);
    }

    private void drawRows(Canvas canvas, TerminalSettings settings, long[][] lines, int firstRow, int lastRow,
                          int top, int left, int cursorRow) {
        prepare(settings);
        int charWidth = settings.getCharWidth();
        int lineHeight = settings.getLineHeight();
        boolean reverse = emulator.isReverseVideo();
        // Reverse video fills with the default foreground; otherwise the default background is the
        // fill.
        paint.setColor(reverse ? colorScheme.getForegroundColor(-1) : colorScheme.getColor(-1));
        // Rows end at their y, so the fill starts one line above top; from top - lineHeight to top
        // + lineHeight * (n - 1) it covers the n rows drawn.
        canvas.drawRect(left, top - lineHeight, left + charWidth * emulator.getWidth(),
                top + lineHeight * (lastRow - firstRow), paint);
        // One reused buffer, so no array is made per cell.
        char[] glyph = new char[1];
        for (int row = firstRow; row <= lastRow; row++) {
            long[] line = lines[row];
            int y = top + (row - firstRow) * lineHeight;
            for (int col = 0; col < line.length; col++) {
                long cell = line[col];
                int fore = colorScheme.getForegroundColor(TerminalCellUtils.getForeColor(cell));
                int back = colorScheme.getColor(TerminalCellUtils.getBackColor(cell));
                // Reverse video and a cell's inverse flag cancel, so an inverse cell on a reversed
                // screen draws in normal colours.
                if (TerminalCellUtils.isInverse(cell) != reverse) {
                    int swap = fore;
                    fore = back;
                    back = swap;
                }
                // The cursor colour replaces the cell's background, after any swap.
                if (row == cursorRow && col == emulator.getCursorColumn() && cursorEnabled && emulator.isCursorVisible()) {
                    back = settings.getCursorColor();
                }
                int x = left + col * charWidth;
                // Cells on the default background are skipped because the fill already painted
                // them; in reverse video every cell is painted.
                if (back != colorScheme.getColor(-1) || reverse) {
                    paint.setColor(back);
                    canvas.drawRect(x, y - lineHeight, x + charWidth, y, paint);
                }
                glyph[0] = TerminalCellUtils.getChar(cell);
                // Spaces and control characters draw no glyph, and invisible cells keep only their
                // background.
                if (glyph[0] > ' ' && !TerminalCellUtils.isInvisible(cell)) {
                    paint.setColor(fore);
                    paint.setFakeBoldText(TerminalCellUtils.isBold(cell));
                    paint.setUnderlineText(TerminalCellUtils.isUnderline(cell));
                    paint.setStrikeThruText(TerminalCellUtils.isStrikeThrough(cell));
                    // Italic is a skew of the regular font.
                    paint.setTextSkewX(TerminalCellUtils.isItalic(cell) ? -0.25f : 0f);
                    canvas.drawText(glyph, 0, 1, x, y - settings.getBaseline(), paint);
                }
            }
        }
    }
}
