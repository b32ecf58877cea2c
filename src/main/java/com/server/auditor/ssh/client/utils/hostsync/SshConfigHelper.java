/*
 * Each method turns SshProperties into a config model and hands it to the ssh config API adapter:
 * post to create, put to rewrite, delete to remove. The identity and proxy are stored before the
 * config, because the config model refers to them by id. The create method returns the id that
 * postItem gives back. The update method returns the id it was given.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * Stores the SSH config of a host or group through the sync adapters, with the identity and
 * proxy it uses, so that the next sync sends them.
 */
public class SshConfigHelper {

    /**
     * Returns null for null properties, so the caller can store null as the config id.
     */
    public static Long createSshConfig(SshProperties properties) {
        if (properties == null) {
            return null;
        }
        // The identity and proxy are posted first so their ids can go into the config model.
        SshRemoteConfigDBModel model = properties.toDBModel(
                IdentityHelper.createIdentity(properties.getIdentity()),
                createProxy(properties.getProxy()), startupSnippetId(properties));
        return AdapterRegistry.getInstance().getSshConfigApiAdapter().postItem(model);
    }

    /**
     * Rewrites the stored config in place, keeping its local id, server id and update time; the
     * identity follows IdentityHelper's rules.
     */
    public static long updateSshConfig(long sshConfigId, SshProperties properties) {
        // sshConfigId must name a stored config, because the old row supplies the identity link
        // and the ids copied below.
        SshRemoteConfigDBModel old = AdapterRegistry.getInstance().getSshConfigDbAdapter()
                .getItemByLocalId(sshConfigId);
        // A config that had an identity updates it through IdentityHelper; a config without one
        // gets a new identity created from the properties.
        Long identityId = old.getIdentityId() != null
                ? IdentityHelper.updateSshIdentity(old.getIdentityId(), properties)
                : IdentityHelper.createIdentity(properties.getIdentity());
        // The proxy is resolved again on every update, so a proxy without a positive id is posted
        // anew each time.
        SshRemoteConfigDBModel model = properties.toDBModel(identityId,
                createProxy(properties.getProxy()), startupSnippetId(properties));
        model.setIdInDatabase(sshConfigId);
        model.setIdOnServer(old.getIdOnServer());
        model.setUpdatedAtTime(old.getUpdatedAtTime());
        AdapterRegistry.getInstance().getSshConfigApiAdapter().putItem(model);
        return sshConfigId;
    }

    /**
     * A hidden identity belongs to the config alone and goes with it.
     */
    public static void deleteSshConfig(long sshConfigId) {
        SshRemoteConfigDBModel old = AdapterRegistry.getInstance().getSshConfigDbAdapter()
                .getItemByLocalId(sshConfigId);
        // An unknown id deletes nothing.
        if (old == null) {
            return;
        }
        // The identity is handled, with null properties, before the config row is deleted.
        if (old.getIdentityId() != null) {
            IdentityHelper.updateSshIdentity(old.getIdentityId(), null);
        }
        AdapterRegistry.getInstance().getSshConfigApiAdapter().deleteItem(old);
    }

    /**
     * Null when no startup snippet is set, so the config stores no snippet link.
     */
    private static Long startupSnippetId(SshProperties properties) {
        return properties.getStartupSnippet() != null ? properties.getStartupSnippet().getId() : null;
    }

    /**
     * A proxy with a positive id is stored already; a new one is posted with its identity.
     */
    private static Long createProxy(Proxy proxy) {
        if (proxy == null) {
            return null;
        }
        // Example: a proxy with id 7 returns 7 and nothing is posted, while a null, zero or
        // negative id counts as not yet stored.
        if (proxy.getId() != null && proxy.getId() > 0) {
            return proxy.getId();
        }
        // The proxy's own identity is stored first so its id can go into the proxy model.
        return AdapterRegistry.getInstance().getProxyApiAdapter().postItem(
                proxy.toDBModel(IdentityHelper.createIdentity(proxy.getIdentity())));
    }
}
