/*
 * Gives access to the cached connection-history table, as opposed to LastConnectionDBAdapter's
 * table of local entries.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

import java.util.List;

/**
 * The connection history as the server last sent it.
 */
public class LastConnectionCacheDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionCacheDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.HISTORY_CACHE);
    }

    @Override
    protected LastConnectionDbModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }

    /**
     * Passes no selection, so no status filter applies and every row of the cache table is
     * returned.
     */
    public List<LastConnectionDbModel> getFullItemsList() {
        return getItemList(null);
    }
}
