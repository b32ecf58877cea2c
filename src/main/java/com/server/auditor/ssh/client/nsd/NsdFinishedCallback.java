package com.server.auditor.ssh.client.nsd;

import android.net.nsd.NsdManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs when one service type finishes. It advances to the next type in the list, or ends the whole
 * run after the last one.
 */
final class NsdFinishedCallback extends Lambda implements Function0 {

    final NsdServiceDiscovery manager;
    final String serviceName;

    @Override
    public Object invoke() {
        this.finish();
        return Unit.INSTANCE;
    }

    public final void finish() {
        l.a.b_2.a("finished service " + this.serviceName, new Object[0]);
        NsdServiceDiscovery discovery = this.manager;
        // The count is bumped first, so it becomes the index of the next type to start.
        NsdServiceDiscovery.setPendingCount(discovery, NsdServiceDiscovery.getPendingCount(discovery) + 1);
        String serviceType;
        // Example: with 3 types, after the first one finishes the count is 1, so index 1 starts
        // next. Once the count reaches 3, the run ends.
        if(NsdServiceDiscovery.getServiceTypes(this.manager).size() > NsdServiceDiscovery.getPendingCount(this.manager)) {
            List serviceTypes = NsdServiceDiscovery.getServiceTypes(this.manager);
            serviceType = (String)serviceTypes.get(NsdServiceDiscovery.getPendingCount(this.manager));
            NsdServiceDiscovery.startDiscoveryForType(this.manager, serviceType);
        } else {
            NsdManager.DiscoveryListener listener = NsdServiceDiscovery.getDiscoveryListener(this.manager);
            if(listener != null) {
                // The aggregate stop is reported with an empty type, because it covers all types.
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
