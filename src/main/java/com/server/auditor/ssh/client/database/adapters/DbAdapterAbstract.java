/*
 * Each adapter names its table once; the base class builds the table URI and runs every insert,
 * update, delete and query through the ContentResolver, while subclasses only turn a cursor row
 * into a model. Rows are addressed by local id or by server id. Reads that must hide deleted rows
 * filter out status 2, and sync bookkeeping adjusts status through getDeletedRemoteId and
 * markTableAsUpdateFailed.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One table reached through the app's ContentProvider. Rows that sync carry a status: 0 synced,
 * 1 changed here and not yet sent, 2 deleted here; a deleted row stays until its server id has
 * been handed to the sync once (getDeletedRemoteId).
 */
public abstract class DbAdapterAbstract<T extends ContentConvertible> implements AdapterInterface<T> {

    protected final ContentResolver mContentResolver;
    protected final Uri mUri;

    protected DbAdapterAbstract(ContentResolver contentResolver, String table) {
        mContentResolver = contentResolver;
        // The table must be in DatabaseHelper.TABLES, or DataProvider throws on first use.
        mUri = DataProvider.getTableUri(table);
    }

    protected abstract T createItemFromCursor(Cursor cursor);

    public long add(ContentConvertible item) {
        return add(item.toContentValues());
    }

    public long add(ContentValues values) {
        Uri uri = mContentResolver.insert(mUri, values);
        // Returns -1 when the provider returns null, that is, when SQLite refused the row.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public int bulkInsert(ContentValues[] values) {
        // Returns the number of rows stored; DataProvider still commits the others when some of
        // them fail.
        return mContentResolver.bulkInsert(mUri, values);
    }

    public int editByLocalId(long id, ContentValues values) {
        // Returns the number of rows changed; 0 means no row has that id, and nothing is inserted.
        return mContentResolver.update(mUri, values, Column.ID + "=?", new String[]{String.valueOf(id)});
    }

    public int editByRemoteId(long id, ContentValues values) {
        // Server ids are not declared unique, so every row that carries this one is changed.
        return mContentResolver.update(mUri, values, Column.ID_ON_SERVER + "=?", new String[]{String.valueOf(id)});
    }

    public T getItemByLocalId(long id) {
        return getFirst(Column.ID + "=?", String.valueOf(id));
    }

    public T getItemByRemoteId(long id) {
        return getFirst(Column.ID_ON_SERVER + "=?", String.valueOf(id));
    }

    protected T getFirst(String selection, String... args) {
        // The args bind to the ? marks in order. There is no LIMIT, so every match is read into
        // models before the first one is returned.
        List<T> items = query(selection, args, null);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public List<T> getItemList(String selection) {
        // The selection is run with no arguments, so it must not contain ? marks.
        return query(selection, null, null);
    }

    public List<T> getAllItems() {
        return getItemList(null);
    }

    public List<T> getItemListWhichNotDeleted() {
        // Keeps status 0 and 1; a row whose status is NULL is left out too, because NULL != '2' is
        // not true in SQL.
        return query(Column.STATUS + "!=?", new String[]{"2"}, null);
    }

    protected List<T> query(String selection, String[] args, String order) {
        List<T> items = new ArrayList<>();
        // A null cursor yields an empty list instead of an error.
        Cursor cursor = mContentResolver.query(mUri, null, selection, args, order);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(createItemFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    public int getItemCount(String selection) {
        // Fetches only the id column, since only the row count is needed.
        Cursor cursor = mContentResolver.query(mUri, new String[]{Column.ID}, selection, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public int remove(String selection) {
        // The selection is passed without arguments; a null selection deletes every row in the
        // table.
        return mContentResolver.delete(mUri, selection, null);
    }

    public int removeItemByLocalId(long id) {
        return mContentResolver.delete(mUri, Column.ID + "=?", new String[]{String.valueOf(id)});
    }

    public int removeItemByRemoteId(long id) {
        return mContentResolver.delete(mUri, Column.ID_ON_SERVER + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * The server ids of the rows deleted here. Deleted rows the server never had are dropped; the
     * others stay until the server's answer lists them as deleted (the merge removes them), so an
     * unsynced-data count or a failed upload loses none.
     */
    public List<Long> getDeletedRemoteId() {
        List<Long> ids = new ArrayList<>();
        // The server id must be above 0; a row the server never had holds NULL or a value of 0 or
        // below there.
        Cursor cursor = mContentResolver.query(mUri, new String[]{Column.ID_ON_SERVER},
                Column.STATUS + "=? AND " + Column.ID_ON_SERVER + ">0", new String[]{"2"}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        // This runs as a side effect of every call. For example, deleted rows with server ids 40
        // and NULL return [40], and the row with NULL is removed, so no deleted row without a
        // server id survives the call.
        mContentResolver.delete(mUri, Column.STATUS + "=? AND (" + Column.ID_ON_SERVER + " IS NULL OR "
                + Column.ID_ON_SERVER + "<=0)", new String[]{"2"});
        return ids;
    }

    /**
     * Marks every row that is not deleted as changed here, so the next sync sends it again.
     */
    public int markTableAsUpdateFailed() {
        ContentValues values = new ContentValues();
        values.put(Column.STATUS, 1);
        // Rows at status 2 keep it so they still reach getDeletedRemoteId; rows at 0 become 1.
        return mContentResolver.update(mUri, values, Column.STATUS + "!=?", new String[]{"2"});
    }
}
