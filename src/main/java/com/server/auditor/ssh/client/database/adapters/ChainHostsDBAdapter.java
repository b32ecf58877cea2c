package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import android.content.ContentValues;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

/**
 * The jump-host chains, one per ssh config.
 */
public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.CHAIN_HOSTS);
    }

    @Override
    protected ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    public ChainHostsDBModel getChainHostByConfigId(long sshConfigId) {
        return getFirst(Column.SSH_CONFIG_ID + "=?", String.valueOf(sshConfigId));
    }

    public int editByConfigId(long sshConfigId, ContentValues values) {
        return mContentResolver.update(mUri, values, Column.SSH_CONFIG_ID + "=?",
                new String[]{String.valueOf(sshConfigId)});
    }
}
