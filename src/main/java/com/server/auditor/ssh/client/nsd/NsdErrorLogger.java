/*
 * Kotlin one-argument function used as an error callback: invoking it with an error code writes a
 * Timber debug line naming the stored service type and the code.
 */
package com.server.auditor.ssh.client.nsd;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NsdErrorLogger extends Lambda<Unit> implements Function1<Integer, Unit> {

    final String serviceType;

    public final void logError(int errorCode) {
        timber.log.Timber.d("service " + this.serviceType + " error code " + errorCode, new Object[0]);
    }

    @Override
    public Unit invoke(Integer errorCode) {
        this.logError(errorCode);
        return Unit.INSTANCE;
    }

    NsdErrorLogger(String serviceType) {
        super(1);
        this.serviceType = serviceType;
    }
}
