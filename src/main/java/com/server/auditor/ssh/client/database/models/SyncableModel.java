/*
 * Keeps the sync state shared by every synced row and moves a model between a cursor row,
 * ContentValues for database writes, and a parcel. Subclasses extend the Cursor constructor and
 * toContentValues with their own columns. writeToParcel stores toContentValues plus the local id,
 * and ModelCreator turns that back into a one-row MatrixCursor for the subclass's Cursor
 * constructor, so those two methods must name the same columns. The static helpers read optional
 * columns without failing when one is missing.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.contracts.StorableEntity;
import com.server.auditor.ssh.client.database.Column;

/**
 * A row that is synced with the server: its local id, its id on the server (-1 while it has none),
 * the server's updated-at time and the sync status (0 synced, 1 changed here, 2 deleted here). A
 * model made here starts as changed here.
 */
public abstract class SyncableModel implements ContentConvertible, StorableEntity, Parcelable {

    protected long mIdInDatabase;
    protected long mIdOnServer = -1;
    protected String mUpdatedAtTime;
    protected int mStatus = 1;

    public SyncableModel() {
    }

    public SyncableModel(Cursor cursor) {
        // Unlike the helpers below, the sync columns are read without checking for a missing
        // column, so every cursor given here must carry ID, ID_ON_SERVER, UPDATED_AT and STATUS.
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
        // Only a positive server id is written; 0 and -1 both become NULL, so a model holding id 0
        // reads back through the Cursor constructor as -1.
        if (mIdOnServer > 0) {
            values.put(Column.ID_ON_SERVER, mIdOnServer);
        } else {
            values.putNull(Column.ID_ON_SERVER);
        }
        values.put(Column.UPDATED_AT, mUpdatedAtTime);
        values.put(Column.STATUS, mStatus);
        return values;
    }

    /**
     * A model travels in a parcel as its column values; ModelCreator reads it back through the
     * model's Cursor constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ContentValues values = toContentValues();
        // toContentValues leaves the local id out, but the Cursor constructor reads Column.ID
        // without a check, so it must be added for the parcel to read back.
        values.put(Column.ID, mIdInDatabase);
        dest.writeParcelable(values, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public interface CursorReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Shared Parcelable.Creator for the models; each CREATOR here passes the model's Cursor
     * constructor as the reader.
     */
    public static class ModelCreator<T> implements Creator<T> {
        private final CursorReader<T> mReader;
        private final Class<T> mType;

        public ModelCreator(Class<T> type, CursorReader<T> reader) {
            mType = type;
            mReader = reader;
        }

        @Override
        public T createFromParcel(Parcel in) {
            ContentValues values = in.readParcelable(ContentValues.class.getClassLoader());
            String[] columns = values.keySet().toArray(new String[0]);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object value = values.get(columns[i]);
                // MatrixCursor reads a Number directly but parses any other value from its text,
                // which fails for "true", so Booleans are stored as 1 or 0 for getInt and
                // getBooleanOrNull. Null values stay null, so isNull still sees them.
                row[i] = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
            }
            MatrixCursor cursor = new MatrixCursor(columns, 1);
            cursor.addRow(row);
            // Moves onto the single row; without it the cursor sits before the first row and every
            // read fails.
            cursor.moveToFirst();
            return mReader.read(cursor);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Uses the stored class because T is erased and a T[] cannot be created directly.
            return (T[]) java.lang.reflect.Array.newInstance(mType, size);
        }
    }

    /**
     * Returns null both when the column is absent (index -1) and when its value is NULL, leaving
     * the default to the caller.
     */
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
        // Any non-zero integer reads as true, for example 1 or 2.
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index) != 0;
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null; there is no isNull check, so what a NULL value yields is
        // left to the cursor's getString.
        return index < 0 ? null : cursor.getString(index);
    }
}
