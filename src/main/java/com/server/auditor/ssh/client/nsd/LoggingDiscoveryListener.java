/*
 * Base NsdManager.DiscoveryListener that writes a Timber debug line for discovery start, stop,
 * service loss and both failure callbacks, passing their arguments through. onServiceFound is left
 * abstract, so a subclass must supply it, and it may override any of the logging callbacks.
 */
package com.server.auditor.ssh.client.nsd;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class LoggingDiscoveryListener implements NsdManager.DiscoveryListener {

    @Override
    public void onDiscoveryStarted(String serviceType) {
        timber.log.Timber.d("onDiscoveryStarted() called with: serviceType = [%s]", serviceType);
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        timber.log.Timber.d("onServiceLost() called with: serviceInfo = [%s]", serviceInfo);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        timber.log.Timber.d("onDiscoveryStopped() called with: serviceType = [%s]", serviceType);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Failures are only logged; nothing here retries or stops discovery, so a subclass that
        // needs recovery must override this.
        timber.log.Timber.d("onStartDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);

    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        timber.log.Timber.d("onStopDiscoveryFailed() called with: serviceType = [%s], errorCode = [%d]", serviceType, errorCode);
    }
}
