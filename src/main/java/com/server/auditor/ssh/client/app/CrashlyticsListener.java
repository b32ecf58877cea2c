package com.server.auditor.ssh.client.app;

import android.content.Context;

import timber.log.Timber;

/**
 * Told by Crashlytics at start when the previous run of the app crashed; notes it in the log.
 */
public class CrashlyticsListener implements com.crashlytics.android.core.CrashlyticsListener {

    private final Context context;

    public CrashlyticsListener(Context context) {
        this.context = context;
    }

    @Override
    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
        Timber.w("%s crashed during its previous run", context.getPackageName());
    }
}
