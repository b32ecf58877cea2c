/*
 * Static helper; a null builder turns logging off for that caller.
 */
package com.valmenex.terminal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to the in-memory debug logs of the session layer.
 */
public final class LoggerUtils {
    private LoggerUtils() {
    }

    public static void log(StringBuilder logger, String tag, String message) {
        if (logger == null) {
            return;
        }
        // A new formatter on every call, because SimpleDateFormat is not thread-safe.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        // Locks the builder so that lines from concurrent threads don't interleave.
        synchronized (logger) {
            logger.append(time).append(' ').append(tag).append(": ").append(message).append('\n');
        }
    }
}
