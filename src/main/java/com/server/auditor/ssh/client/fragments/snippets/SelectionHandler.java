/*
 * Base for host selection callbacks that receive host ids; syncNow starts a full sync through the
 * shared adapter registry.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.app.AdapterRegistry;

public abstract class SelectionHandler {
    public abstract void onHostSelected(long hostId);
    public abstract void onHostDeselected(long hostId);

    public void syncNow() {
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }
}
