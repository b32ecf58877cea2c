package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

/**
 * Work at start that need not hold up the main thread: reads (or makes) the install's analytics id.
 */
public class BackgroundInitThread extends Thread {

    private final Context context;

    public BackgroundInitThread(Context context) {
        super("BackgroundInit");
        this.context = context;
    }

    @Override
    public void run() {
        ActiveSessions.getInstance().initialize(context);
    }
}
