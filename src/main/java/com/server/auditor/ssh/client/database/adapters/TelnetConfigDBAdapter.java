/*
 * Reads telnet config rows and builds TelnetProperties, resolving the identity through
 * IdentityDBAdapter. HostsDBAdapter calls getApplicationModel for each host with a telnet config
 * id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * The telnet configs of hosts and groups.
 */
public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    private final IdentityDBAdapter mIdentityDBAdapter;

    public TelnetConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.TELNET_CONFIG);
        mIdentityDBAdapter = new IdentityDBAdapter(contentResolver);
    }

    @Override
    protected TelnetRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }

    /**
     * The properties of a stored config with its identity read, or null when there is no such
     * row.
     */
    public TelnetProperties getApplicationModel(long id) {
        TelnetRemoteConfigDBModel model = getItemByLocalId(id);
        // A null identity id, or one whose row is gone, gives properties with a null identity.
        return model == null ? null : new TelnetProperties(model, model.getIdentityId() == null
                ? null : mIdentityDBAdapter.getApplicationModel(model.getIdentityId()));
    }
}
