/*
 * Maps a port-knocking sequence between a cursor row and ContentValues on top of the synced base
 * model: its title, the knock expression as text and the id of its host.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A port-knocking sequence: a title, the knocks as text and the host it knocks on.
 */
public class PortKnockingDBModel extends SyncableModel {

    public static final Creator<PortKnockingDBModel> CREATOR = new ModelCreator<>(PortKnockingDBModel.class, PortKnockingDBModel::new);

    private String mTitle;
    private String mExpression;
    /**
     * Nullable: a row with no host id reads as null and is written back as null.
     */
    private Long mHostId;

    /**
     * No parsing or check is done on the expression; it is stored exactly as given.
     */
    public PortKnockingDBModel(String title, String expression, Long hostId) {
        mTitle = title;
        mExpression = expression;
        mHostId = hostId;
    }

    /**
     * Reads the three columns by name from the current cursor row after the base model has read
     * its own.
     */
    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mExpression = getString(cursor, Column.EXPRESSION);
        mHostId = getLongOrNull(cursor, Column.HOST_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.EXPRESSION, mExpression);
        values.put(Column.HOST_ID, mHostId);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getExpression() {
        return mExpression;
    }

    public void setExpression(String expression) {
        mExpression = expression;
    }

    public Long getHostId() {
        return mHostId;
    }

    public void setHostId(Long hostId) {
        mHostId = hostId;
    }
}
