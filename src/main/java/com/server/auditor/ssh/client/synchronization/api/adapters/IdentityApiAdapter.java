/*
 * Plugs the shared ApiAdapterAbstract logic into IdentityDBModel rows through the given
 * IdentityDBAdapter; every behaviour is inherited from the parent.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * The app's writes to the synced table of Identitys.
 */
public class IdentityApiAdapter extends ApiAdapterAbstract<IdentityDBModel> {

    public IdentityApiAdapter(IdentityDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
