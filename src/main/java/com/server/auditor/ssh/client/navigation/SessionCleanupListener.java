package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Lifecycle;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.ProgressCallback;

/**
 * Disconnects all remote sessions at start and starts the initial sync at finish.
 */
class SessionCleanupListener implements ProgressCallback {
    final SshNavigationDrawerActivity.FragmentCallbacks owner;

    SessionCleanupListener(SshNavigationDrawerActivity.FragmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onStarted() {
        SessionManager.getInstance().disconnectAllRemoteSessions();
    }

    @Override
    public void onFinished() {
        // Sync starts only while the activity is at least resumed; otherwise it waits for the next
        // network change, and only a started sync is marked done.
        if (AppSettings.getInstance().isInitialSyncNeeded()
                && this.owner.activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            AdapterRegistry.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
            AppSettings.getInstance().setInitialSyncDone(true);
        }
    }
}
