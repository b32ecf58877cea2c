/*
 * Plugs the shared ApiAdapterAbstract logic into SnippetHostDBModel rows through the given
 * SnippetHostDBAdapter; no method is overridden, so the parent does the work.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * The app's writes to the synced table of SnippetHosts.
 */
public class SnippetHostApiAdapter extends ApiAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostApiAdapter(SnippetHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
