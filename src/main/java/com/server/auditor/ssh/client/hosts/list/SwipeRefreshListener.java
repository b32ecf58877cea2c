/*
 * A pull-to-refresh gesture starts a full sync through the sync service helper; this listener does
 * not stop the refresh indicator itself.
 */
package com.server.auditor.ssh.client.hosts.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.app.AdapterRegistry;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final HostListFragment owner;

    SwipeRefreshListener(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }
}
