/*
 * Static helpers that map terminal cell positions to pixels and back, and that read the display
 * size and the window's visible frame.
 */
package com.valmenex.terminal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * Conversions between terminal cells and view pixels, and the screen's sizes.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static int computePixelY(int row, int lineHeight, int offset) {
        // For example, row 3 with lineHeight 20 and offset 5 gives y 65.
        return row * lineHeight + offset;
    }

    public static int toPixels(int cells, int cellSize) {
        return cells * cellSize;
    }

    /** The cell column under a pixel x, kept within the columns. */
    public static int getColumn(int x, int columns, int charWidth) {
        // The divisor is at least 1, which avoids division by zero. For example, x 95 with
        // charWidth 10 and 8 columns gives 9, clamped to 7; a negative x gives 0.
        return Math.max(0, Math.min(x / Math.max(charWidth, 1), columns - 1));
    }

    public static int getRow(int y, int rows, int lineHeight) {
        // Same clamping as getColumn, using rows and line height.
        return Math.max(0, Math.min(y / Math.max(lineHeight, 1), rows - 1));
    }

    public static Rect getScreenRect(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    /** The part of the window not covered by the soft keyboard; null outside an activity. */
    public static Rect getVisibleRect(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
