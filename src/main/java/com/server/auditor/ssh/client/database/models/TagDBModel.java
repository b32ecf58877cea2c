/*
 * Holds one tag's title over the sync fields of SyncableModel, written and read by column name,
 * with a sort order for tag lists and a selection flag held only in memory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the tags table; selected marks a tag picked in an editor and is not stored.
 */
public class TagDBModel extends SyncableModel implements Comparable<TagDBModel> {

    public static final Creator<TagDBModel> CREATOR = new ModelCreator<>(TagDBModel.class, TagDBModel::new);

    private String mTitle;

    /**
     * Left out of toContentValues and of the parcel, so a tag read back from either starts
     * unselected.
     */
    private transient boolean mSelected;

    public TagDBModel(String title) {
        mTitle = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Tags sort by title, ignoring case.
     */
    @Override
    public int compareTo(TagDBModel other) {
        // String.valueOf turns a null title into the text "null", so an untitled tag sorts as if
        // it were named null instead of throwing.
        return String.valueOf(mTitle).compareToIgnoreCase(String.valueOf(other.mTitle));
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
