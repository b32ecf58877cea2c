/*
 * Host deletion callback whose host-selection step connects to the chosen host through the
 * navigation activity. The context, finish handling, host updater, connection callback and
 * database adapter go to the base class unchanged.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.contracts.ConnectionCallback;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.hosts.list.HostDeleteCallback;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.hostsync.HostUpdater;

class HostsCallback extends HostDeleteCallback {
    final SshNavigationDrawerActivity activity;

    HostsCallback(SshNavigationDrawerActivity activity, Context context, HostDeleteCallback.Finishable finishable,
                  HostUpdater hostUpdater, ConnectionCallback connectionCallback, HostsDBAdapter hostsDBAdapter) {
        super(context, finishable, hostUpdater, connectionCallback, hostsDBAdapter);
        this.activity = activity;
    }

    @Override
    public void applyHostSelection(long id, Host host) {
        activity.connect(host);
    }
}
