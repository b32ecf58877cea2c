/*
 * Plugs the shared ApiAdapterAbstract logic into TagHostDBModel rows through the given
 * TagHostDBAdapter; all behaviour is inherited from the parent.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * The app's writes to the synced table of TagHosts.
 */
public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {

    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
