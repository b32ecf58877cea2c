/*
 * Called with the activity that stops; stores in TorsanoApplication the negation of
 * SshBaseFragmentActivity.isAppInBackground for it, so true means the app is still in the
 * foreground.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;

import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.TorsanoApplication;

/**
 * Records whether the app is still in the foreground when one of its activities stops.
 */
public class BackgroundTracker {
    public static void onActivityStopped(Activity activity) {
        TorsanoApplication.setInForeground(!SshBaseFragmentActivity.isAppInBackground(activity));
    }
}
