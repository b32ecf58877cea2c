/*
 * Base class for identity actions. Opening an identity, or deleting a single one, loads the
 * identity model from the local database and passes it with its id to the subclass's openIdentity.
 * Batch delete sends each stored item to the API adapter, then starts one full sync.
 */
package com.server.auditor.ssh.client.identities;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

public abstract class IdentityActionBase implements DeleteCallback {

    private IdentityDBAdapter dbAdapter;
    private IdentityApiAdapter apiAdapter;

    protected IdentityActionBase(IdentityApiAdapter identityApiAdapter, IdentityDBAdapter dbAdapterObject) {
        apiAdapter = identityApiAdapter;
        dbAdapter = dbAdapterObject;
    }

    @Override
    public void delete(long id) {
        openIdentity(id, dbAdapter.getApplicationModel(id));
    }

    public void open(long id) {
        openIdentity(id, dbAdapter.getApplicationModel(id));
    }

    @Override
    public void delete(long[] ids) {
        for (long localId : ids) {
            // An id of -1 is skipped, so it never reaches the API adapter.
            if (localId != -1) {
                apiAdapter.deleteItem(dbAdapter.getItemByLocalId(localId));
            }
        }
        // The sync starts once, after the loop, even when the array is empty or every id is -1.
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    public abstract void openIdentity(long id, Identity identity);
}
