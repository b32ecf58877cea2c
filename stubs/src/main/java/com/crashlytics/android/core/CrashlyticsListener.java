// Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsListener (not served).
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
