/*
 * Static wrappers that forward each message and its format arguments to Timber at the matching
 * priority. log and debug both log at debug level, and error with a Throwable logs the exception
 * without a message.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's logging front: format-string messages and exceptions, handed to Timber (and so to
 * the trees the application plants).
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }
}
