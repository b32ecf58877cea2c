/*
 * Receives network service discovery callbacks for ConnectionPickerFragment and moves their
 * effects onto the UI thread through View.post, where views may be changed. Start and stop toggle
 * the refresh spinner and the swipe gesture. Each found service is appended to the picker's items,
 * while failures and lost services change nothing.
 */
package com.server.auditor.ssh.client.appearance;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.server.auditor.ssh.client.layout.hostlist.discovery.models.ConnectionWrapper;
import com.server.auditor.ssh.client.layout.hostlist.discovery.models.NsdServiceWrapper;

import java.util.ArrayList;
import java.util.List;

class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

    NsdDiscoveryListener(ConnectionPickerFragment f) {
        this.fragment = f;
    }

    final ConnectionPickerFragment fragment;

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onDiscoveryStarted(final String serviceType) {
        // The field is read again inside the runnable rather than captured, so the check is
        // repeated there.
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.refreshLayout != null) {
                        // When a pull has already started refreshing, the spinner is left as it
                        // is; otherwise the swipe is disabled while the spinner shows.
                        if (!fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.setEnabled(false);
                            fragment.refreshLayout.setRefreshing(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDiscoveryStopped(final String serviceType) {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.refreshLayout != null) {
                        // Only a stop reported with an empty service type clears the spinner and
                        // re-enables the swipe.
                        if (TextUtils.isEmpty(serviceType)) {
                            fragment.refreshLayout.setRefreshing(false);
                            fragment.refreshLayout.setEnabled(true);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onServiceFound(final NsdServiceInfo serviceInfo) {
        fragment.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Found services are added only while fragment.isAdded() is true.
                if (fragment.isAdded()) {
                    NsdServiceWrapper wrapper = new NsdServiceWrapper(serviceInfo, 0);
                    // A copy is built because setItems clears items before adding, so passing
                    // items itself would empty it. A service found twice is added twice.
                    List<ConnectionWrapper> newItems = new ArrayList<>(fragment.items);
                    newItems.add(wrapper);
                    fragment.hostsAdapter.setData(newItems);
                    fragment.setItems(newItems);
                }
            }
        });

    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }
}
