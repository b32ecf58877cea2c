/*
 * Checks the user's analytics setting in AppSettings and only then starts a session through
 * ActiveSessions.onAppOpened. With analytics turned off, no session id is set.
 */
package com.server.auditor.ssh.client.utils.startup;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

/**
 * Reports the start of the main screen to the analytics, when the user allows analytics.
 */
public class StartupTracker {
    public static void onAppStarted(Context context) {
        if (AppSettings.getInstance().isAnalyticsEnabled()) {
            ActiveSessions.getInstance().onAppOpened();
        }
    }
}
