/*
 * Plugs the shared ApiAdapterAbstract logic into TagDBModel rows through the given TagDBAdapter;
 * nothing is overridden here.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The app's writes to the synced table of Tags.
 */
public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {

    public TagApiAdapter(TagDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
