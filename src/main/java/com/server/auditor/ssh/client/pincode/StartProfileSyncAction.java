/*
 * Single-argument callback shared through INSTANCE. It receives whether a network connection is
 * active and, if so, starts a profile and bulk sync through AdapterRegistry's sync service helper.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.app.AdapterRegistry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StartProfileSyncAction extends Lambda implements Function1 {
    public static final StartProfileSyncAction INSTANCE = new StartProfileSyncAction();

    public final void startProfileSync(boolean isConnectionActive) {
    	if(isConnectionActive) {
    		AdapterRegistry adapterRegistry = AdapterRegistry.getInstance();
    		Intrinsics.checkExpressionValueIsNotNull(adapterRegistry, "SAFactory.getInstance()");
    		adapterRegistry.getSyncServiceHelper().startProfileAndBulkSync();
    	}
    }

    @Override
    public Object invoke(Object value) {
    	this.startProfileSync(((Boolean) value).booleanValue());
    	return Unit.INSTANCE;
    }

    StartProfileSyncAction() {
    	super(1);
    }
}
