/*
 * Drives discovery of one service type for a DiscoverySession: each found service is handed to the
 * session to resolve, and resolved ones wait in the session's map until discovery stops. On stop
 * it cancels pending timeout work, forwards every resolved service to the session's outer
 * listener, then runs onFinished. Start or stop failures try to stop discovery and report the
 * error code through onError. Each start and each found service restarts a timeout coroutine in
 * the session scope.
 */
package com.server.auditor.ssh.client.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

    final NsdServiceDiscovery.DiscoverySession manager;
    final Function0 onFinished;
    final Function1 onError;

    NsdDiscoveryListener(NsdServiceDiscovery.DiscoverySession manager, Function0 onFinished, Function1 onError) {
        this.manager = manager;
        this.onFinished = onFinished;
        this.onError = onError;
    }

    @Override
    public void onDiscoveryStarted(String regType) {
        manager.getDiscoveryListener().onDiscoveryStarted(regType);
        // Discovery start arms a 15000 ms timer, while each later found service resets it to 4000
        // ms.
        startTimeout(15000);
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        startTimeout(4000);
        manager.resolveService(service);
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        if (manager.getResolvedServices().containsKey(service.toString())) {
            manager.getResolvedServices().remove(service.toString());
        }
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        // Resolved services reach the outer listener in one batch here, not as each one resolves.
        JobKt.cancelChildren(manager.getJob(), (CancellationException) null);
        for (Map.Entry<String, NsdServiceInfo> s : manager.getResolvedServices().entrySet()) {
            manager.getDiscoveryListener().onServiceFound(s.getValue());
        }
        onFinished.invoke();
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        try {
            // Exceptions from stopping are sent to Crashlytics and swallowed, so onError is still
            // invoked.
            manager.getNsdManager().stopServiceDiscovery(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        onError.invoke(errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        try {
            manager.getNsdManager().stopServiceDiscovery(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        onError.invoke(errorCode);
    }

    private void startTimeout(int timeoutMs) {
        JobKt.cancelChildren(manager.getJob(), (CancellationException) null);
        BuildersKt.launch(manager.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingCompletion(this, timeoutMs));
    }
}
