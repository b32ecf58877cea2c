/*
 * Offers services found on the local network as pick items, each wrapped as a ConnectionWrapper. A
 * fresh NsdDiscoveryListener is created for each discovery run. It appends found services to items
 * and drives the refresh spinner through the package-visible refreshLayout and hostsAdapter
 * fields. The swipe gesture starts disabled and is turned back on by the listener when discovery
 * reports a stop.
 */
package com.server.auditor.ssh.client.appearance;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.bonjour.HostsAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.layout.hostlist.discovery.models.ConnectionWrapper;
import com.server.auditor.ssh.client.nsd.NsdServiceDiscovery2;

import java.util.ArrayList;

/**
 * Picker over services found by network service discovery. NsdManager exists from API 16.
 * Discovery runs between onResume() and onPause() and restarts on pull-to-refresh.
 */
@TargetApi(16)
public class ConnectionPickerFragment extends IdentityPickerFragment<ConnectionWrapper> {

    /**
     * Null until onCreateView finds it; the listener checks for null before posting to it in its
     * start and stop callbacks.
     */
    MultiSwipeRefreshLayout refreshLayout;
    HostsAdapter hostsAdapter;
    private NsdManager.DiscoveryListener discoveryListener;

    private NsdServiceDiscovery2 nsdHelper;

    @Override
    public int getCount() {
        return R.string.select_bonjour;
    }

    /**
     * Clears the reference so the next start gets a new listener instance.
     */
    private void stopDiscovery() {
        nsdHelper.stopDiscovery();
        discoveryListener = null;
    }

    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdDiscoveryListener(this);
    }

    private void startDiscovery() {
        discoveryListener = createDiscoveryListener();
        nsdHelper.discover(discoveryListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nsdHelper is created here. onPause() and onResume() dereference it, so they must not run before
        // this.
        nsdHelper = new NsdServiceDiscovery2(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        startDiscovery();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is handed the same items list the fragment keeps; the discovery listener
        // later also sets data on it directly.
        hostsAdapter = new HostsAdapter(getContext());
        hostsAdapter.setData(items);
        return hostsAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        if (parentView != null) {
            refreshLayout = (MultiSwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setSwipeableChildren(R.id.listViewWithItems);
            refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                    R.color.refresh_progress_2, R.color.refresh_progress_3);
            refreshLayout.setSwipeableChildren(R.id.listViewWithItems);
            refreshLayout.setOnRefreshListener(() -> {
                stopDiscovery();
                // The list is emptied between stopping and starting, so services are collected
                // again from scratch.
                setItems(new ArrayList<ConnectionWrapper>());
                startDiscovery();
            });
            // Swipe stays off until a discovery stop with an empty service type re-enables it in
            // NsdDiscoveryListener.
            refreshLayout.setEnabled(false);
        }
        return parentView;
    }
}
