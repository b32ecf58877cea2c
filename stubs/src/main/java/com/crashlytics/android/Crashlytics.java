// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served): the kit that
// Fabric.with starts; its static calls hand on to the core, which writes to the Android log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics instance;

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(io.fabric.sdk.android.Fabric fabric) {
        instance = this;
    }

    public static synchronized Crashlytics getInstance() {
        // Makes a default instance when Fabric has not started one, where the library's static
        // calls throw IllegalStateException until Fabric.with has run.
        if (instance == null) {
            instance = new Crashlytics(new CrashlyticsCore.Builder().build());
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }

    public static void log(String message) {
        getInstance().core.log(message);
    }

    public static void setString(String key, String value) {
        getInstance().core.setString(key, value);
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
