package com.server.auditor.ssh.client.nsd;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

/**
 * A base listener that only logs each callback. Subclasses override the callbacks they need to act
 * on.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class LoggingDiscoveryListener implements NsdManager.DiscoveryListener {

    @Override
    public void onDiscoveryStarted(String serviceType) {
        l.a.b_2.a("onDiscoveryStarted() called with: serviceType = [%s]", serviceType);
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        l.a.b_2.a("onServiceLost() called with: serviceInfo = [%s]", serviceInfo);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        l.a.b_2.a("onDiscoveryStopped() called with: serviceType = [%s]", serviceType);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        l.a.b_2.a("onStartDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);

    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        l.a.b_2.a("onStopDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
    }
}
