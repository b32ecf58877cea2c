/*
 * Keeps one snippet-to-host link as a pair of row ids on top of the sync fields of SyncableModel.
 * It writes them into ContentValues for the database and rebuilds them from a cursor row or,
 * through CREATOR, from a parcel.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row linking a snippet to a host it runs on.
 */
public class SnippetHostDBModel extends SyncableModel {

    /**
     * Rebuilds the model from a parcel by turning the parcelled column values into a one-row
     * cursor and passing it to the Cursor constructor below.
     */
    public static final Creator<SnippetHostDBModel> CREATOR = new ModelCreator<>(SnippetHostDBModel.class, SnippetHostDBModel::new);

    private long mSnippetId;
    private long mHostId;

    public SnippetHostDBModel(long snippetId, long hostId) {
        mSnippetId = snippetId;
        mHostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        // A missing or NULL snippet column gives 0 rather than failing. For example, a cursor row
        // without SNIPPET_ID yields getSnippetId() == 0, which toContentValues then writes back as
        // 0, not NULL.
        Long snippetId = getLongOrNull(cursor, Column.SNIPPET_ID);
        mSnippetId = snippetId == null ? 0 : snippetId;
        Long hostId = getLongOrNull(cursor, Column.HOST_ID);
        mHostId = hostId == null ? 0 : hostId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.SNIPPET_ID, mSnippetId);
        values.put(Column.HOST_ID, mHostId);
        return values;
    }

    public long getSnippetId() {
        return mSnippetId;
    }

    public void setSnippetId(long snippetId) {
        mSnippetId = snippetId;
    }

    public long getHostId() {
        return mHostId;
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }
}
