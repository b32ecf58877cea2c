package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.Lifecycle;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.ProgressCallback;

/**
 * Disconnects all remote sessions at start and marks the initial sync done at finish.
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
        // Sync starts only while the activity is at least resumed; otherwise it is skipped.
        if (AppSettings.getInstance().isInitialSyncNeeded()
                && this.owner.activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            AdapterRegistry.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        }
        // The sync is marked done even when it was skipped above, so it is not retried.
        AppSettings.getInstance().setInitialSyncDone(true);
    }
}
