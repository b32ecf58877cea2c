/*
 * Reports connectivity changes to one ProgressCallback: each broadcast is checked against the
 * active network, and the callback hears onFinished when connected or onStarted otherwise.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.contracts.ProgressCallback;

/**
 * Registered for connectivity changes: a lost network starts the listener's work (onStarted),
 * a network that is back ends it (onFinished).
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private ProgressCallback listener;

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after it is given null, are dropped.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network leaves info null, which the branch
        // below treats as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onFinished();
        } else {
            listener.onStarted();
        }
    }
}
