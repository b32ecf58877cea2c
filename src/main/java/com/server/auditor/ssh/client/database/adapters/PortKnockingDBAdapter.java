/*
 * Gives access to the port-knocking table; all reading and writing comes from DbAdapterAbstract
 * bound to DatabaseHelper.PORT_KNOCKING.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * The port-knocking sequences.
 */
public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.PORT_KNOCKING);
    }

    @Override
    protected PortKnockingDBModel createItemFromCursor(Cursor cursor) {
        return new PortKnockingDBModel(cursor);
    }
}
