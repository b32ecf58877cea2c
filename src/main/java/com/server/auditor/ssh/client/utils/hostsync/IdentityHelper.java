/*
 * Creates, updates and deletes identity rows for host configs through the identity API adapter.
 * Visible identities are referenced by id and never rewritten here. Hidden ones are rewritten in
 * place at the given local id, or deleted when the config drops its identity. The SSH and Telnet
 * update methods follow the same steps and differ only in the properties type they read.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

public class IdentityHelper {
    
    /**
     * A null identity gives null, and a positive id is returned unchanged as already existing.
     * Otherwise a new row is built from username, password, title and false, plus the SSH key's
     * local id when a key is set. That row is posted and its new id returned.
     */
    public static Long createIdentity(Identity identity) {
        if (identity == null) {
            return null;
        }

        if (identity.getId() > 0) {
            return identity.getId(); //identity was already created
        } else {
            IdentityDBModel identityModel = new IdentityDBModel(
                    identity.getUsername(), identity.getPassword(),
                    identity.getTitle(), false);

            if (identity.getSshKey() != null)
                identityModel.setSshKeyId(identity.getSshKey().getIdInDatabase());

            IdentityApiAdapter identityApiAdapter = AdapterRegistry.getInstance().getIdentityApiAdapter();
            return identityApiAdapter.postItem(identityModel);
        }
    }

    public static Long updateSshIdentity(long localId, SshProperties properties) {
        // A row must exist at localId, since it is read before any branch.
        IdentityDBModel oldDbModel = AdapterRegistry.getInstance().getIdentityDbAdapter().getItemByLocalId(localId);
        // With no identity left, the old row is deleted only if it is hidden; a visible one is
        // kept. Returns null either way.
        if (properties == null || properties.getIdentity() == null) {
            if (!oldDbModel.isVisible()) deleteIdentity(localId);
            return null;
        }
        
        // Returns the visible identity's id and writes nothing, leaving the row at localId as it
        // is.
        if (properties.getIdentity().isVisible()) {
            return properties.getIdentity().getId();
        }
        
        Identity identity = properties.getIdentity();
        IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(), identity.getPassword(),
                identity.getTitle(),
                identity.getSshKey() != null ? identity.getSshKey().getIdInDatabase() : null,
                identity.isVisible());
        // Keeps the old row's update time and server id and reuses localId, so putItem rewrites
        // the same record.
        identityDBModel.setUpdatedAtTime(oldDbModel.getUpdatedAtTime());
        identityDBModel.setIdInDatabase(localId);
        identityDBModel.setIdOnServer(oldDbModel.getIdOnServer());
        AdapterRegistry.getInstance().getIdentityApiAdapter().putItem(identityDBModel);
        return localId;
    }

    public static Long updateTelnetIdentity(long localId, TelnetProperties properties) {
        IdentityDBModel oldDbModel = AdapterRegistry.getInstance().getIdentityDbAdapter().getItemByLocalId(localId);
        if (properties == null || properties.getIdentity() == null) {
            if (!oldDbModel.isVisible()) deleteIdentity(localId);
            return null;
        }

        if (properties.getIdentity().isVisible()) {
            return properties.getIdentity().getId();
        }

        Identity identity = properties.getIdentity();
        IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(), identity.getPassword(),
                identity.getTitle(), identity.getSshKey() != null ? identity.getSshKey().getIdInDatabase() : null,
                identity.isVisible());
        identityDBModel.setUpdatedAtTime(oldDbModel.getUpdatedAtTime());
        identityDBModel.setIdInDatabase(localId);
        identityDBModel.setIdOnServer(oldDbModel.getIdOnServer());
        AdapterRegistry.getInstance().getIdentityApiAdapter().putItem(identityDBModel);
        return localId;
    }

    /**
     * Loads the row first because the API adapter deletes by model, not by id.
     */
    public static void deleteIdentity(long localId) {
        final IdentityDBAdapter adapter = AdapterRegistry.getInstance().getIdentityDbAdapter();
        IdentityDBModel identityDBModel = adapter.getItemByLocalId(localId);
        final IdentityApiAdapter apiAdapter = AdapterRegistry.getInstance().getIdentityApiAdapter();
        apiAdapter.deleteItem(identityDBModel);
    }
}
