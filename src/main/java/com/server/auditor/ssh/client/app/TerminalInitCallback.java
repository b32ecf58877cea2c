package com.server.auditor.ssh.client.app;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.common.TerminalUtils;

/**
 * Gives the terminal library its error reporter: reports go to Crashlytics.
 */
public class TerminalInitCallback implements TerminalUtils.InitCallback {

    @Override
    public TerminalUtils.ErrorReporter createErrorReporter() {
        return new TerminalUtils.ErrorReporter() {
            @Override
            public void report(Throwable throwable) {
                Crashlytics.logException(throwable);
            }

            @Override
            public void report(Throwable throwable, String message) {
                Crashlytics.log(message);
                Crashlytics.logException(throwable);
            }

            @Override
            public void setValue(String key, String value) {
                Crashlytics.setString(key, value);
            }
        };
    }
}
