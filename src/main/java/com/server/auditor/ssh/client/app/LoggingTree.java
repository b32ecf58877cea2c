package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * The Timber tree planted at start: messages go to the Android log, tagged with the package name
 * when no tag is given; errors with an exception are also reported to Crashlytics.
 */
public class LoggingTree extends Timber.Tree {

    private final String defaultTag;

    public LoggingTree(Context context) {
        defaultTag = context.getPackageName();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : defaultTag, message);
        if (priority >= Log.ERROR && t != null) {
            Crashlytics.logException(t);
        }
    }
}
