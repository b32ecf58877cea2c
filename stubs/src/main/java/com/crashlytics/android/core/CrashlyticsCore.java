// Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (not served): what it is
// given goes to the Android log; nothing is sent anywhere.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";

    private final boolean disabled;
    /**
     * Never called here; Crashlytics calls it on finding a crash from the previous run.
     */
    private final CrashlyticsListener listener;
    private String userName;

    CrashlyticsCore(boolean disabled, CrashlyticsListener listener) {
        this.disabled = disabled;
        this.listener = listener;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void log(int priority, String tag, String message) {
        if (!disabled) Log.println(priority, tag, message);
    }

    public void log(String message) {
        if (!disabled) Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        if (!disabled) Log.w(TAG, "logged exception", throwable);
    }

    /**
     * Logged as an info line, where Crashlytics attaches the key to crash reports.
     */
    public void setString(String key, String value) {
        log(key + " = " + value);
    }

    public CrashlyticsListener getListener() {
        return listener;
    }

    public static class Builder {
        private boolean disabled;
        private CrashlyticsListener listener;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder listener(CrashlyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled, listener);
        }
    }
}
