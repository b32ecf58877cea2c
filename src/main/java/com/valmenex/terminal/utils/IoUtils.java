/*
 * Static helper with a private constructor; closeQuietly returns at once on null and swallows only
 * IOException, so a runtime exception from close still propagates.
 */
package com.valmenex.terminal.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more to release
        }
    }
}
