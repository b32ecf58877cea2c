/*
 * Gives access to the connection-history table of local entries; all behaviour comes from
 * DbAdapterAbstract, bound here to DatabaseHelper.HISTORY.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

/**
 * The connection history made on this device and not yet synced.
 */
public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionDBAdapter(ContentResolver contentResolver) {
        // The table passed here is the only difference from LastConnectionCacheDBAdapter, which
        // reads rows of the same model type.
        super(contentResolver, DatabaseHelper.HISTORY);
    }

    @Override
    protected LastConnectionDbModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }
}
