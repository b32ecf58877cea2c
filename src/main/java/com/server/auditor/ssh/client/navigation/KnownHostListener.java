/*
 * Relays known-hosts list events to the activity held by the fragment callbacks. Picking a host
 * opens an info screen for it, picking a connection reloads the list and opens connection details,
 * and any other data change reloads the list.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.layout.knownhosts.KnownHostInfoFragment;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsActions;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;

class KnownHostListener
        implements KnownHostsActions.KnownHostsCallback {
    final SshNavigationDrawerActivity.FragmentCallbacks owner;

    KnownHostListener(SshNavigationDrawerActivity.FragmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onHostSelected(KnownHost host) {
        // The new info fragment is stored on the activity before the navigator is called. As a
        // result, the field already holds the chosen host's fragment when openKnownHostInfo runs.
        owner.activity.knownHostsFragment = KnownHostInfoFragment.newInstance(host);
        owner.activity.fragmentNavigator.openKnownHostInfo();
    }

    @Override
    public void onConnectionSelected(Connection connection) {
        // The list is reloaded first, then the connection details open with true as the second
        // argument.
        owner.activity.knownHostsListFragment.reloadData();
        owner.activity.fragmentNavigator.openConnectionDetails(connection, true);
    }

    @Override
    public void onDataChanged() {
        owner.activity.knownHostsListFragment.reloadData();
    }
}
