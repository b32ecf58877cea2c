/*
 * Reads local-shell config rows and turns them into LocalProperties, attaching the startup snippet
 * read through SnippetDBAdapter. HostsDBAdapter calls getApplicationModel to resolve a host's
 * local config id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

/**
 * The configs of local-shell hosts.
 */
public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    private final SnippetDBAdapter mSnippetDBAdapter;

    public LocalConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.LOCAL_CONFIG);
        mSnippetDBAdapter = new SnippetDBAdapter(contentResolver);
    }

    @Override
    protected LocalConfigDBModel createItemFromCursor(Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }

    /**
     * Returns null when no row has this id, so the host built from it gets no local config.
     */
    public LocalProperties getApplicationModel(long id) {
        LocalConfigDBModel model = getItemByLocalId(id);
        if (model == null) {
            return null;
        }
        // A null snippet id, or an id whose row is gone, gives properties with no snippet. Unlike
        // SshConfigDBAdapter, this does not mark the snippet to execute.
        SnippetDBModel snippet = model.getStartupSnippetId() == null ? null
                : mSnippetDBAdapter.getItemByLocalId(model.getStartupSnippetId());
        return new LocalProperties(model, snippet == null ? null : new SnippetItem(snippet));
    }
}
