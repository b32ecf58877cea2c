/*
 * Packs one screen cell into a long and reads it back. packAttributes builds a cell from a
 * character, two colours and the flags; the getters and setters mask out single fields, so a cell
 * can be changed without unpacking it. Packing ' ' with both colours -1 and every flag false gives
 * the plain value of ' '.
 */
package app.terminal.buffer;

/**
 * A screen cell is one long: the character in bits 0-15, the foreground and background palette
 * index plus one in bits 16-24 and 25-33 (0 is the default colour), then one bit per attribute.
 * A blank cell in default colours is the plain value of ' '.
 */
public final class TerminalCellUtils {
    private static final int FORE_SHIFT = 16;
    private static final int BACK_SHIFT = 25;
    /**
     * Nine bits hold 0 to 511, so colour indices from -1 to 510 survive a round trip.
     */
    private static final long COLOR_MASK = 0x1FF;
    private static final long BOLD = 1L << 34;
    private static final long WRAPPED = 1L << 35;
    private static final long UNDERLINE = 1L << 36;
    private static final long BLINK = 1L << 37;
    private static final long INVERSE = 1L << 38;
    private static final long ITALIC = 1L << 39;
    private static final long INVISIBLE = 1L << 40;
    private static final long STRIKE = 1L << 41;
    private static final long DIM = 1L << 42;

    private TerminalCellUtils() {
    }

    public static long packAttributes(char ch, int foreColor, int backColor, boolean bold, boolean wrapped,
                                      boolean underline, boolean blink, boolean inverse, boolean italic,
                                      boolean invisible, boolean strikeThrough, boolean dim) {
        // A char needs no mask: it only fills bits 0 to 15.
        long cell = ch;
        // Foreground 1 is stored as 2, shifted to 0x20000; the default -1 is stored as 0 and adds
        // nothing.
        cell |= ((long) (foreColor + 1) & COLOR_MASK) << FORE_SHIFT;
        cell |= ((long) (backColor + 1) & COLOR_MASK) << BACK_SHIFT;
        if (bold) cell |= BOLD;
        if (wrapped) cell |= WRAPPED;
        if (underline) cell |= UNDERLINE;
        if (blink) cell |= BLINK;
        if (inverse) cell |= INVERSE;
        if (italic) cell |= ITALIC;
        if (invisible) cell |= INVISIBLE;
        if (strikeThrough) cell |= STRIKE;
        if (dim) cell |= DIM;
        return cell;
    }

    public static char getChar(long cell) {
        return (char) (cell & 0xFFFF);
    }

    public static long setChar(long cell, char ch) {
        // Replaces only the low 16 bits, keeping colours and flags.
        return (cell & ~0xFFFFL) | ch;
    }

    /** -1 is the default colour. */
    public static int getForeColor(long cell) {
        // Subtracting 1 undoes the offset added when packing, so a stored 0 reads back as -1.
        return (int) ((cell >> FORE_SHIFT) & COLOR_MASK) - 1;
    }

    public static int getBackColor(long cell) {
        return (int) ((cell >> BACK_SHIFT) & COLOR_MASK) - 1;
    }

    public static boolean isBold(long cell) { return (cell & BOLD) != 0; }
    public static boolean isWrapped(long cell) { return (cell & WRAPPED) != 0; }
    public static boolean isUnderline(long cell) { return (cell & UNDERLINE) != 0; }
    public static boolean isBlink(long cell) { return (cell & BLINK) != 0; }
    public static boolean isInverse(long cell) { return (cell & INVERSE) != 0; }
    public static boolean isItalic(long cell) { return (cell & ITALIC) != 0; }
    public static boolean isInvisible(long cell) { return (cell & INVISIBLE) != 0; }
    public static boolean isStrikeThrough(long cell) { return (cell & STRIKE) != 0; }
    public static boolean isDim(long cell) { return (cell & DIM) != 0; }

    public static long setWrapped(long cell, boolean wrapped) {
        // Sets or clears only the wrap bit, which ScreenBuffer.moveBack reads on a line's first
        // cell.
        return wrapped ? cell | WRAPPED : cell & ~WRAPPED;
    }
}
