package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.contracts.StorableEntity;
import com.server.auditor.ssh.client.database.Column;

/**
 * A row that is synced with the server: its local id, its id on the server (-1 while it has none),
 * the server's updated-at time and the sync status (0 synced, 1 changed here, 2 deleted here).
 */
public abstract class SyncableModel implements ContentConvertible, StorableEntity {

    protected long mIdInDatabase;
    protected long mIdOnServer = -1;
    protected String mUpdatedAtTime;
    protected int mStatus;

    public SyncableModel() {
    }

    public SyncableModel(Cursor cursor) {
        mIdInDatabase = cursor.getLong(cursor.getColumnIndex(Column.ID));
        int idOnServer = cursor.getColumnIndex(Column.ID_ON_SERVER);
        mIdOnServer = cursor.isNull(idOnServer) ? -1 : cursor.getLong(idOnServer);
        mUpdatedAtTime = cursor.getString(cursor.getColumnIndex(Column.UPDATED_AT));
        mStatus = cursor.getInt(cursor.getColumnIndex(Column.STATUS));
    }

    @Override
    public long getIdInDatabase() {
        return mIdInDatabase;
    }

    @Override
    public void setIdInDatabase(long idInDatabase) {
        mIdInDatabase = idInDatabase;
    }

    @Override
    public long getIdOnServer() {
        return mIdOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        mIdOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return mUpdatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        mUpdatedAtTime = updatedAtTime;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * The sync columns; subclasses add their own. The local id is left to the database.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (mIdOnServer > 0) {
            values.put(Column.ID_ON_SERVER, mIdOnServer);
        } else {
            values.putNull(Column.ID_ON_SERVER);
        }
        values.put(Column.UPDATED_AT, mUpdatedAtTime);
        values.put(Column.STATUS, mStatus);
        return values;
    }

    protected static Long getLongOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    protected static Integer getIntOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static Boolean getBooleanOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index) != 0;
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
