/*
 * Reads ssh config rows and builds SshProperties from them by resolving the identity, the proxy
 * (with the proxy's own identity) and the startup snippet through child adapters. HostsDBAdapter
 * calls getApplicationModel for each host with an ssh config id. Every missing or dangling
 * reference becomes null, so a config with no proxy, identity or snippet rows still yields
 * properties.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * The ssh configs of hosts and groups.
 */
public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    /**
     * IdentityDBAdapter resolves both the config's identity and the proxy's identity.
     */
    private final IdentityDBAdapter mIdentityDBAdapter;
    private final ProxyDBAdapter mProxyDBAdapter;
    private final SnippetDBAdapter mSnippetDBAdapter;

    public SshConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SSH_CONFIG);
        mIdentityDBAdapter = new IdentityDBAdapter(contentResolver);
        mProxyDBAdapter = new ProxyDBAdapter(contentResolver);
        mSnippetDBAdapter = new SnippetDBAdapter(contentResolver);
    }

    @Override
    protected SshRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }

    /**
     * The properties of a stored config with its identity, proxy and startup snippet read, or
     * null when there is no such row.
     */
    public SshProperties getApplicationModel(long id) {
        SshRemoteConfigDBModel model = getItemByLocalId(id);
        if (model == null) {
            return null;
        }
        Proxy proxy = null;
        if (model.getProxyId() != null) {
            // A proxy id with no row behind it leaves proxy null, as if the config had none.
            ProxyDBModel proxyModel = mProxyDBAdapter.getItemByLocalId(model.getProxyId());
            if (proxyModel != null) {
                // The proxy's identity is read through the same identity adapter, so it comes with
                // its SSH key attached.
                proxy = new Proxy(proxyModel, proxyModel.getIdentityId() == null ? null
                        : mIdentityDBAdapter.getApplicationModel(proxyModel.getIdentityId()));
            }
        }
        SnippetItem snippet = null;
        if (model.getStartupSnippetId() != null) {
            SnippetDBModel snippetModel = mSnippetDBAdapter.getItemByLocalId(model.getStartupSnippetId());
            // A dangling snippet id leaves snippet null, and the execute flag below is set only on
            // a real item.
            snippet = snippetModel == null ? null : new SnippetItem(snippetModel);
            if (snippet != null) {
                // A host's startup snippet runs once the session is up.
                snippet.setExecute(true);
            }
        }
        // The config's identity id is resolved last; a null id passes a null identity.
        return new SshProperties(model, model.getIdentityId() == null ? null
                : mIdentityDBAdapter.getApplicationModel(model.getIdentityId()), proxy, snippet);
    }
}
