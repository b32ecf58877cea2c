/*
 * Holds the display settings of a terminal, such as font, colours, limits and fill character,
 * along with font metrics derived from them. Changing the typeface or the text size remeasures the
 * metrics with a fresh Android Paint. The default constructor sets monospace at size 12 with the
 * default colours and limits. equals compares every field, while hashCode uses a subset of them.
 */
package c.c.terminal;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TerminalSettings {
	private Typeface typeface;
	private int textSize;
	private int charWidth;
	/**
	 * lineHeight and glyphHeight are derived fields, set only by recalculateMetrics.
	 */
	private int lineHeight;
    private int glyphHeight;
    private int tabWidth;
    private int rowLimit;
    private int historyLimit;
    private char fillChar;
    private int backgroundColor;
    private int blinkInterval;
    private int cursorColor;
    private int selectionColor;
    private int foregroundColor;
    private int ascent;
    private int baseline;
    private boolean antiAliased;

    public TerminalSettings() {
        // The fill char is given as a raw code point and stored without checks.
        configure(12, (char)0x2588);
    }

    /**
     * setTypeface runs recalculateMetrics while textSize is still 0, and setTextSize then measures
     * again at the real size. This leaves the final metrics from the second pass.
     */
    private void configure(int textSize, char fillChar) {
        setTypeface(Typeface.MONOSPACE);
        setTextSize(textSize);
        setFillChar(fillChar);
        setBackgroundColor(Color.BLACK);
        setForegroundColor(Color.WHITE);
        setCursorColor(Color.GREEN);
        setSelectionColor(Color.YELLOW);
        setRowLimit(100);
        setHistoryLimit(200);
    }

    /**
     * @return line height (bottom minus top of the font metrics)
     */
    private int measureLineHeight(Typeface font, int fontSize) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setTypeface(font);
        // top is negative, above the baseline, so with top -14 and bottom 4 the height is 4 -
        // (-14) = 18.
        return p.getFontMetricsInt().bottom -
                p.getFontMetricsInt().top;
    }

    private int measureAscent(Typeface font, int fontSize) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setTypeface(font);
        // This returns the top of the font metrics, a negative offset from the baseline, not
        // Paint's ascent value.
        return p.getFontMetricsInt().top;
    }

    /**
     * Method recalculates font parameters such as char size,
     * line height and tab width
     */
    private void recalculateMetrics() {
        // The test string has 64 characters, so if its measured width is 460.8 px, charWidth =
        // (int) (460.8 / 64) = 7.
        charWidth = measureAverageCharWidth(typeface, textSize, "The_string_of_text_of_big_length_enough_to_properly_measure_size");
        lineHeight = measureLineHeight(typeface, textSize);
        // glyphHeight uses the same measurement as lineHeight, so the two are always equal.
        glyphHeight = measureLineHeight(typeface, textSize);

        // tabWidth is the measured width of a single tab character, not a multiple of charWidth.
        tabWidth = measureAverageCharWidth(typeface, textSize, String.valueOf('\t'));

        ascent = measureAscent(typeface, textSize);
        // The baseline value is the bottom of the font metrics, the extent below the baseline.
        baseline = measureBaseline(typeface, textSize);
    }

    public int getAscent() {
        return ascent;
    }

    public int getCharWidth() {
        return charWidth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check, so an instance of any subclass never equals a TerminalSettings.
        if (o == null || TerminalSettings.class != o.getClass()) return false;
        TerminalSettings settings = (TerminalSettings) o;
        if (fillChar != settings.fillChar) return false;
        if (textSize != settings.textSize) return false;
        if (lineHeight != settings.lineHeight) return false;
        if (charWidth != settings.charWidth) return false;
        if (tabWidth != settings.tabWidth) return false;
        if (glyphHeight != settings.glyphHeight) return false;
        if (ascent != settings.ascent) return false;
        if (baseline != settings.baseline) return false;
        if (rowLimit != settings.rowLimit) return false;
        if (historyLimit != settings.historyLimit) return false;
        if (backgroundColor != settings.backgroundColor) return false;
        if (foregroundColor != settings.foregroundColor) return false;
        if (cursorColor != settings.cursorColor) return false;
        if (selectionColor != settings.selectionColor) return false;
        if (antiAliased != settings.antiAliased) return false;
        if (blinkInterval != settings.blinkInterval) return false;
        return typeface.equals(settings.typeface);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal objects always get equal hash
        // codes.
        int result = (int) fillChar;
        result = 31 * result + typeface.hashCode();
        result = 31 * result + textSize;
        result = 31 * result + lineHeight;
        result = 31 * result + charWidth;
        return result;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    @Override
    public String toString() {
        // Lines are separated with CRLF, and only the typeface and the size are shown.
        return String.format("Terminal Settings\r\nFont name: %s\r\nFont size: %d\r\n", typeface, textSize);
    }

    public void setBlinkInterval(int blinkInterval) {
        this.blinkInterval = blinkInterval;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBlinkInterval() {
        return blinkInterval;
    }

    public int getBaseline() {
        return baseline;
    }

    /**
     * Every size change remeasures all the metrics, creating several Paint objects on each call.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        recalculateMetrics();
    }

    public void setHistoryLimit(int historyLimit) {
        this.historyLimit = historyLimit;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    private int measureAverageCharWidth(Typeface font, int fontSize, String testString) {
        Paint p = new Paint();
        p.setColor(getForegroundColor());
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.LEFT);

        p.setTypeface(font);
        p.setTextSize(fontSize);
        // Measuring always uses anti-aliasing, whatever the antiAliased field holds.
        boolean antiAlias = true;
        p.setAntiAlias(antiAlias);

        float charWidth = p.measureText(testString, 0, testString.length());
        // Truncating to int means fractional widths round down, so a one-character string of width
        // 0.6 gives 0.
        return (int) (charWidth / testString.length());
    }

    private int measureBaseline(Typeface font, int fontSize) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setTypeface(font);
        return p.getFontMetricsInt().bottom;
    }

    /**
     * The colour, limit and fill setters store their values only, and these two setters are the
     * only ones that trigger remeasuring.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        recalculateMetrics();
    }

    public void setFillChar(char fillChar) {
        this.fillChar = fillChar;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public void setAntiAliased(boolean antiAliased) {
        this.antiAliased = antiAliased;
    }

    public boolean isAntiAliased() {
        return antiAliased;
    }
}
