/*
 * Maps a snippet between a cursor row and ContentValues on top of the synced base model: its
 * title, the script text and a flag for whether the session closes after the snippet runs.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the snippets table: a title, the script and whether the session closes after it runs.
 */
public class SnippetDBModel extends SyncableModel {

    public static final Creator<SnippetDBModel> CREATOR = new ModelCreator<>(SnippetDBModel.class, SnippetDBModel::new);

    private String mTitle;
    private String mExpression;
    /**
     * A primitive, so "not set" in the row reads as false.
     */
    private boolean mCloseAfterRunDefault;

    public SnippetDBModel(String title, String expression, boolean closeAfterRun) {
        mTitle = title;
        mExpression = expression;
        mCloseAfterRunDefault = closeAfterRun;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mExpression = getString(cursor, Column.EXPRESSION);
        // Only an explicit true enables closing after the run; false and null both give false.
        mCloseAfterRunDefault = Boolean.TRUE.equals(getBooleanOrNull(cursor, Column.CLOSE_AFTER_RUN));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.EXPRESSION, mExpression);
        // Always writes true or false, so a row read with a null flag is saved back as false.
        values.put(Column.CLOSE_AFTER_RUN, mCloseAfterRunDefault);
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

    public boolean getCloseAfterRunDefault() {
        return mCloseAfterRunDefault;
    }

    public void setCloseAfterRunDefault(boolean closeAfterRunDefault) {
        mCloseAfterRunDefault = closeAfterRunDefault;
    }
}
