/*
 * Reads tag rows, and getDBItemByLabel finds a tag by exact title, ignoring rows whose status is
 * 2.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The tags hosts can carry.
 */
public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.TAGS);
    }

    @Override
    protected TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    /**
     * The tag that is not deleted and has this title, or null.
     */
    public TagDBModel getDBItemByLabel(String title) {
        // When several rows share the title, getFirst picks the single row returned.
        return getFirst(Column.TITLE + "=? AND " + Column.STATUS + "!=?", title, "2");
    }
}
