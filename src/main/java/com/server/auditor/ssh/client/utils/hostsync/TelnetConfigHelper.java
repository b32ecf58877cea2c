/*
 * Handles Telnet settings the way the ssh helper does, but without a proxy or a startup snippet.
 * The identity is stored first, then the config model is posted, put or deleted through the telnet
 * config API adapter.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * Stores the Telnet config of a host or group through the sync adapters, with its identity, so
 * that the next sync sends them.
 */
public class TelnetConfigHelper {

    /**
     * Returns null for null properties, so the caller can store null as the config id.
     */
    public static Long createTelnetConfig(TelnetProperties properties) {
        if (properties == null) {
            return null;
        }
        // The identity is stored before the config so its id can go into the model.
        return AdapterRegistry.getInstance().getTelnetConfigApiAdapter().postItem(
                properties.toDBModel(IdentityHelper.createIdentity(properties.getIdentity())));
    }

    /**
     * Rewrites the stored config in place, keeping its local id, server id and update time; the
     * identity follows IdentityHelper's rules.
     */
    public static long updateTelnetConfig(long telnetConfigId, TelnetProperties properties) {
        // telnetConfigId must name a stored config, because the old row supplies the identity link
        // and the ids copied below.
        TelnetRemoteConfigDBModel old = AdapterRegistry.getInstance().getTelnetConfigDbAdapter()
                .getItemByLocalId(telnetConfigId);
        // An existing identity is updated through IdentityHelper; otherwise a new one is created
        // from the properties.
        Long identityId = old.getIdentityId() != null
                ? IdentityHelper.updateTelnetIdentity(old.getIdentityId(), properties)
                : IdentityHelper.createIdentity(properties.getIdentity());
        TelnetRemoteConfigDBModel model = properties.toDBModel(identityId);
        model.setIdInDatabase(telnetConfigId);
        model.setIdOnServer(old.getIdOnServer());
        model.setUpdatedAtTime(old.getUpdatedAtTime());
        AdapterRegistry.getInstance().getTelnetConfigApiAdapter().putItem(model);
        return telnetConfigId;
    }

    /**
     * A hidden identity belongs to the config alone and goes with it.
     */
    public static void deleteTelnetConfig(long telnetConfigId) {
        TelnetRemoteConfigDBModel old = AdapterRegistry.getInstance().getTelnetConfigDbAdapter()
                .getItemByLocalId(telnetConfigId);
        // Nothing happens for an unknown id.
        if (old == null) {
            return;
        }
        // The identity is handled with null properties before the config row is deleted.
        if (old.getIdentityId() != null) {
            IdentityHelper.updateTelnetIdentity(old.getIdentityId(), null);
        }
        AdapterRegistry.getInstance().getTelnetConfigApiAdapter().deleteItem(old);
    }
}
