/*
 * Holds one tag-to-host link as two row ids over the sync fields. The ids are written as TAG_ID
 * and HOST_ID and rebuilt from a cursor row or a parcel.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row linking a tag to a host.
 */
public class TagHostDBModel extends SyncableModel {

    public static final Creator<TagHostDBModel> CREATOR = new ModelCreator<>(TagHostDBModel.class, TagHostDBModel::new);

    private long mTagId;
    private long mHostId;

    public TagHostDBModel(long tagId, long hostId) {
        mTagId = tagId;
        mHostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        // A missing or NULL tag or host column gives 0, so a partial cursor still builds a model
        // whose absent ids read as 0.
        Long tagId = getLongOrNull(cursor, Column.TAG_ID);
        mTagId = tagId == null ? 0 : tagId;
        Long hostId = getLongOrNull(cursor, Column.HOST_ID);
        mHostId = hostId == null ? 0 : hostId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TAG_ID, mTagId);
        values.put(Column.HOST_ID, mHostId);
        return values;
    }

    public long getTagId() {
        return mTagId;
    }

    public void setTagId(long tagId) {
        mTagId = tagId;
    }

    public long getHostId() {
        return mHostId;
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }
}
