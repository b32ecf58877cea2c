/*
 * Callback run when discovery of one service type ends; it increments the NsdServiceDiscovery's
 * pending count and uses it as the index of the next type to discover. Once the count reaches the
 * number of types, the outer listener, if set, gets onDiscoveryStopped with an empty type string.
 */
package com.server.auditor.ssh.client.nsd;

import android.net.nsd.NsdManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NsdFinishedCallback extends Lambda<Unit> implements Function0<Unit> {

    final NsdServiceDiscovery manager;
    final String serviceName;

    @Override
    public Unit invoke() {
        this.finish();
        return Unit.INSTANCE;
    }

    public final void finish() {
        timber.log.Timber.d("finished service " + this.serviceName, new Object[0]);
        NsdServiceDiscovery discovery = this.manager;
        discovery.setPendingCount(discovery.getPendingCount() + 1);
        String serviceType;
        // With three types and a count of 3 after the increment, 3 > 3 fails, so the stop branch
        // runs.
        if(this.manager.getServiceTypes().size() > this.manager.getPendingCount()) {
            List serviceTypes = this.manager.getServiceTypes();
            serviceType = (String)serviceTypes.get(this.manager.getPendingCount());
            this.manager.discoverServiceType(serviceType);
        } else {
            NsdManager.DiscoveryListener listener = this.manager.getDiscoveryListener();
            if(listener != null) {
                serviceType = "";
                listener.onDiscoveryStopped(serviceType);
            }
        }
    }

    NsdFinishedCallback(NsdServiceDiscovery manager, String serviceName) {
        super(0);
        this.manager = manager;
        this.serviceName = serviceName;
    }
}
