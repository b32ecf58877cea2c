/*
 * Base for adapters that write synced rows. Every add, edit or delete goes through the wrapped
 * DbAdapterAbstract, stamped with a status and a UTC time, so a later upload knows what to send.
 * Subclasses only supply the table's adapter. ConverterToApi is the shape for turning rows into
 * API models.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's writes to a synced table: each change is stored with the sync status that tells the
 * next bulk sync to send it (1 changed here, 2 deleted here) and the time it was made.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    /**
     * Turns a stored row into the form the API takes.
     */
    public interface ConverterToApi<T, ApiModel> {
        ApiModel toApiModel(T item);
    }

    /**
     * Status 0 marks a row that matches the server. The writes here set only 1 and 2.
     */
    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_CHANGED = 1;
    public static final int STATUS_DELETED = 2;

    protected final DbAdapterAbstract<T> mDbAdapter;

    protected ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        mDbAdapter = dbAdapter;
    }

    /**
     * The current time in UTC, in the form the server gives updated-at times.
     */
    public static String now() {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state.
        // Locale.US keeps the digits ASCII on any device. No zone suffix or milliseconds are
        // written.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Stores a new row to be sent; returns its local id.
     */
    public long postItem(T item) {
        item.setStatus(STATUS_CHANGED);
        item.setUpdatedAtTime(now());
        long id = mDbAdapter.add(item);
        // The new id is written back, so later putItem or deleteItem calls on this same object
        // address the new row.
        item.setIdInDatabase(id);
        return id;
    }

    /**
     * Stores a changed row to be sent; returns the number of rows changed.
     */
    public int putItem(T item) {
        item.setStatus(STATUS_CHANGED);
        item.setUpdatedAtTime(now());
        // The row is found by its local id. The result is 0 when no row has that id.
        return mDbAdapter.editByLocalId(item.getIdInDatabase(), item.toContentValues());
    }

    /**
     * A row the server holds is marked deleted, so the sync tells the server; one it never had is
     * removed at once.
     */
    public void deleteItem(T item) {
        if (item == null) {
            return;
        }
        // A server id above zero means the server has the row, so the row stays as a deleted
        // marker until the upload. A server id of zero or below means the row is removed at once.
        if (item.getIdOnServer() > 0) {
            item.setStatus(STATUS_DELETED);
            item.setUpdatedAtTime(now());
            mDbAdapter.editByLocalId(item.getIdInDatabase(), item.toContentValues());
        } else {
            mDbAdapter.removeItemByLocalId(item.getIdInDatabase());
        }
    }
}
