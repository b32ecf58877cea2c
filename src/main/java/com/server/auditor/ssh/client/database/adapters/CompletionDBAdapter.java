/*
 * Binds the completion table to DbAdapterAbstract, which does all reads and writes; rows come back
 * as CompletionDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

/**
 * Commands typed in terminals, for autocomplete.
 */
public class CompletionDBAdapter extends DbAdapterAbstract<CompletionDBModel> {

    public CompletionDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.COMPLETION);
    }

    @Override
    protected CompletionDBModel createItemFromCursor(Cursor cursor) {
        // Called once for each row while query walks the cursor, so it must read the current row
        // without moving the cursor, or rows would be skipped.
        return new CompletionDBModel(cursor);
    }
}
