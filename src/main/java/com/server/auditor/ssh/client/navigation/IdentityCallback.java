/*
 * Identity action handler that gives the base class its API and database adapters and forwards
 * each request to open an identity to the navigation activity.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.identities.IdentityActionBase;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

class IdentityCallback extends IdentityActionBase {
    final SshNavigationDrawerActivity activity;

    IdentityCallback(SshNavigationDrawerActivity activity, IdentityApiAdapter identityApiAdapter, IdentityDBAdapter identityDBAdapter) {
        super(identityApiAdapter, identityDBAdapter);
        this.activity = activity;
    }

    @Override
    public void openIdentity(long id, Identity identity) {
        // The id and identity are passed through unchanged.
        activity.openIdentity(id, identity);
    }
}
