/*
 * Holds one row linking an ssh config to its jump-host chain, stored as a single string. The
 * cursor constructor reads the row and toContentValues writes it back, adding these two columns to
 * the common ones that SyncableModel handles.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * The jump-host chain of an ssh config: the local ids of the hosts, as HostIdsCodec writes them.
 */
public class ChainHostsDBModel extends SyncableModel {

    /**
     * Parcelable creator that builds instances through the constructor reference given here.
     */
    public static final Creator<ChainHostsDBModel> CREATOR = new ModelCreator<>(ChainHostsDBModel.class, ChainHostsDBModel::new);

    private long mSshConfigId;
    /**
     * The chain is kept and stored as one opaque string; this class never splits or checks it.
     */
    private String mChainigHosts;

    public ChainHostsDBModel(long sshConfigId, String chainigHosts) {
        mSshConfigId = sshConfigId;
        mChainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        Long sshConfigId = getLongOrNull(cursor, Column.SSH_CONFIG_ID);
        // A row with a null ssh config id loads as 0.
        mSshConfigId = sshConfigId == null ? 0 : sshConfigId;
        mChainigHosts = getString(cursor, Column.CHAINING_HOSTS);
    }

    @Override
    public ContentValues toContentValues() {
        // The common columns come from the superclass; the config id and chain string are added on
        // top.
        ContentValues values = super.toContentValues();
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        values.put(Column.CHAINING_HOSTS, mChainigHosts);
        return values;
    }

    public long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public String getChainigHosts() {
        return mChainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        mChainigHosts = chainigHosts;
    }
}
