/*
 * Gives access to the table linking snippets to hosts; all behaviour comes from DbAdapterAbstract
 * bound to DatabaseHelper.SNIPPET_HOST.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * The links between snippets and the hosts they run on.
 */
public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SNIPPET_HOST);
    }

    @Override
    protected SnippetHostDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }
}
