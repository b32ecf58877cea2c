package c.c.terminal;

/**
 * The graphic rendition that newly written cells take: palette colours (-1 is the default colour)
 * and attributes, as set by SGR.
 */
public class CursorState {
    private int foreColor = -1;
    private int backColor = -1;
    private boolean bold;
    private boolean underline;
    private boolean blink;
    private boolean rapidBlink;
    private boolean inverse;
    private boolean italic;
    private boolean strikeThrough;
    private boolean dim;
    private boolean altFont;

    public void reset() {
        foreColor = -1;
        backColor = -1;
        bold = underline = blink = rapidBlink = inverse = italic = strikeThrough = dim = false;
    }

    public int getForeColor() { return foreColor; }
    public void setForeColor(int foreColor) { this.foreColor = foreColor; }
    public int getBackColor() { return backColor; }
    public void setBackColor(int backColor) { this.backColor = backColor; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean underline) { this.underline = underline; }
    public boolean isBlink() { return blink || rapidBlink; }
    public void setBlink(boolean blink) { this.blink = blink; }
    public void setRapidBlink(boolean rapidBlink) { this.rapidBlink = rapidBlink; }
    public boolean isInverse() { return inverse; }
    public void setInverse(boolean inverse) { this.inverse = inverse; }
    public boolean isItalic() { return italic; }
    public boolean isStrikeThrough() { return strikeThrough; }
    public boolean isDim() { return dim; }
    public boolean isAltFont() { return altFont; }
    public void setAltFont(boolean altFont) { this.altFont = altFont; }
}
