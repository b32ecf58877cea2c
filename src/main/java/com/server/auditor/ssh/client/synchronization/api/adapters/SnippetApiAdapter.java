/*
 * Plugs the shared ApiAdapterAbstract logic into SnippetDBModel rows through the given
 * SnippetDBAdapter; all behaviour is inherited from the parent.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * The app's writes to the synced table of Snippets.
 */
public class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel> {

    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
