/*
 * There is a single callback, so one implementation must branch on the bundle's action to tell the
 * results of different requests apart.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Listener of SyncServiceHelper: gets each result of SyncIntentService, with the HTTP status as
 * result code and the request named by "bundle_action" in the bundle.
 */
public interface SyncCallbackResultReceiver {
    void onServiceCallback(int resultCode, Bundle resultData);
}
