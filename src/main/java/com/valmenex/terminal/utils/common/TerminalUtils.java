/*
 * Keeps one process-wide instance whose reporter is fixed when it is created: getInstance uses the
 * callback set by then, or PrintingReporter if there is none.
 */
package com.valmenex.terminal.utils.common;

/**
 * The terminal library's access to the host app's error reporting: the app sets an InitCallback
 * before first use, and getInstance() asks it once for the reporter.
 */
public final class TerminalUtils {

    public interface ErrorReporter {
        void report(Throwable throwable);

        void report(Throwable throwable, String message);

        void setValue(String key, String value);
    }

    public interface InitCallback {
        ErrorReporter createErrorReporter();
    }

    private static InitCallback initCallback;
    private static TerminalUtils instance;

    private final ErrorReporter errorReporter;

    private TerminalUtils(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public static void setInitCallback(InitCallback callback) {
        // Takes effect only before the first getInstance call; after that the cached instance
        // keeps its reporter.
        initCallback = callback;
    }

    public static synchronized TerminalUtils getInstance() {
        if (instance == null) {
            // createErrorReporter is called at most once, under the class lock, because the
            // instance is cached.
            instance = new TerminalUtils(initCallback != null
                    ? initCallback.createErrorReporter() : new PrintingReporter());
        }
        return instance;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /** Used while no callback is set: prints what it is given. */
    private static final class PrintingReporter implements ErrorReporter {
        @Override
        public void report(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void report(Throwable throwable, String message) {
            // The message is printed first, so it comes before the stack trace on standard error.
            System.err.println(message);
            throwable.printStackTrace();
        }

        @Override
        public void setValue(String key, String value) {
            System.err.println(key + ": " + value);
        }
    }
}
