/*
 * Handles quick-connect events for the activity reached through an intent handler. Selecting a
 * connection does nothing here, while a ready session finishes that activity.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

class ConnectionDialogListener
        implements QuickConnectFragment.ConnectionListener {
    final SshNavigationDrawerActivity.IntentHandler owner;

    ConnectionDialogListener(SshNavigationDrawerActivity.IntentHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectionSelected(int i, Connection connection) {
        //not implemented here
    }

    @Override
    public void onSessionReady(Connection connection) {
        // The activity is reached through the handler's field, so the handler must keep a live
        // activity reference until the session is ready.
        owner.activity.finish();
    }
}
