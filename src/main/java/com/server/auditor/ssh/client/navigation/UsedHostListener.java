/*
 * Routes history-list actions to the activity's fragment navigator. Picking a used host opens its
 * history details, together with a callback that later opens connection details. Picking a
 * connection opens its editor, and deleting one opens its details with true as the second
 * argument.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

class UsedHostListener
        implements ConnectionCallback {
    final SshNavigationDrawerActivity.FragmentCallbacks owner;

    UsedHostListener(SshNavigationDrawerActivity.FragmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onHostSelected(final UsedHost item) {
        // new Handler() binds to the calling thread's looper, so onReceiveResult runs on that
        // thread. The result code and data are ignored: any result opens details for the same used
        // host, with false as the second argument.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                owner.activity.fragmentNavigator.openConnectionDetails(item, false);
            }
        };

        // The receiver is passed along with the item, so the history screen decides when, or
        // whether, the follow-up navigation happens.
        owner.activity.fragmentNavigator.openHistoryDetails(item, resultReceiver);
    }

    @Override
    public void onConnectionSelected(Connection connection) {
        owner.activity.fragmentNavigator.openConnectionEditor(connection);
    }

    @Override
    public void onConnectionDeleted(Connection connection) {
        owner.activity.fragmentNavigator.openConnectionDetails(connection, true);
    }
}
