/*
 * Reads snippet rows and wraps the non-deleted ones in SnippetItem for lists. The config adapters
 * also look up startup snippets through it by local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The snippets.
 */
public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SNIPPET);
    }

    @Override
    protected SnippetDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    /**
     * The snippets that are not deleted, as the lists show them.
     */
    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> items = new ArrayList<>();
        // Rows come back in whatever order the base query gives, one SnippetItem per row.
        for (SnippetDBModel model : getItemListWhichNotDeleted()) {
            items.add(new SnippetItem(model));
        }
        return items;
    }
}
