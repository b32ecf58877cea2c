/*
 * A terminal palette with its name and default colours. The constructor copies the first 16
 * colours from the scheme and computes the rest: a 6x6x6 colour cube for 16 to 231 and a 24-step
 * grey ramp for 232 to 255. getColor and getForegroundColor map -1 and any out-of-range index to
 * different defaults, background and foreground.
 */
package c.c.terminal;

import java.util.Arrays;

/**
 * A named palette: the default foreground and background and the 256 indexed colours. The
 * indexed entries can be changed at run time (OSC 4) and reset from the named scheme.
 */
public class ColorScheme implements Cloneable {
    private final String name;
    private final int foreground;
    private final int background;
    private int[] palette;

    public ColorScheme(String name, int foreground, int background, int[] ansi16) {
        this.name = name;
        this.foreground = foreground;
        this.background = background;
        palette = new int[256];
        // ansi16 must hold at least 16 entries, or arraycopy throws.
        System.arraycopy(ansi16, 0, palette, 0, 16);
        int[] steps = {0, 0x5f, 0x87, 0xaf, 0xd7, 0xff};
        for (int i = 0; i < 216; i++) {
            // Index 16 + i takes red from i / 36, green from (i / 6) % 6 and blue from i % 6; i =
            // 215 gives 5, 5, 5, so 231 is 0xFFFFFFFF, and i = 0 gives black.
            palette[16 + i] = 0xFF000000 | steps[i / 36] << 16 | steps[(i / 6) % 6] << 8 | steps[i % 6];
        }
        for (int i = 0; i < 24; i++) {
            // Greys run 8, 18 and so on up to 238, so 232 is 0xFF080808.
            int grey = 8 + i * 10;
            palette[232 + i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
        }
    }

    /** The scheme's name, from which ScreenStates rebuilds its original colours. */
    public String getSchemeStates() {
        return name;
    }

    /** Palette colour of an index; -1, the default, is the background. */
    public int getColor(int index) {
        return index < 0 || index >= palette.length ? background : palette[index];
    }

    public int getForegroundColor(int index) {
        return index < 0 || index >= palette.length ? foreground : palette[index];
    }

    public int getTextColor(boolean bold) {
        return foreground;
    }

    public int getBackgroundColor() {
        return background;
    }

    public void setSavedScheme(int index, int color) {
        // Indices outside 0 to 255 are ignored.
        if (index >= 0 && index < palette.length) {
            palette[index] = color;
        }
    }

    @Override
    public ColorScheme clone() throws CloneNotSupportedException {
        ColorScheme copy = (ColorScheme) super.clone();
        // The palette is copied, so changing the clone's colours leaves the original unchanged.
        copy.palette = Arrays.copyOf(palette, palette.length);
        return copy;
    }
}
