/*
 * Resolve callback for a DiscoverySession: each success is stored in the session's resolved map
 * keyed by the service's toString, so a repeat with the same string replaces the entry, and each
 * failure increments the session's error counter.
 */
package com.server.auditor.ssh.client.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdResolveListener implements NsdManager.ResolveListener {

    final NsdServiceDiscovery.DiscoverySession manager;

    NsdResolveListener(NsdServiceDiscovery.DiscoverySession manager) {
        this.manager = manager;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        manager.setErrorCode(manager.getErrorCode() + 1);
        if (manager.getErrorCode() > 50) { // give up after too many failed resolves
            manager.stopServiceDiscovery();
        }
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        manager.getResolvedServices().put(serviceInfo.toString(), serviceInfo);
    }

}
