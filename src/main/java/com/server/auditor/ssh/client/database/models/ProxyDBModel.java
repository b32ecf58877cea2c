/*
 * Maps a proxy between a cursor row and ContentValues on top of the synced base model: its type
 * and host as text, a port, and the id of the identity used to log in to it.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A proxy of an ssh config: type, host, port and the identity used to log in to it.
 */
public class ProxyDBModel extends SyncableModel {

    public static final Creator<ProxyDBModel> CREATOR = new ModelCreator<>(ProxyDBModel.class, ProxyDBModel::new);

    private String mType;
    private String mHost;
    /**
     * A primitive, so an unset port is 0 rather than null and 0 is what gets written.
     */
    private int mPort;
    private Long mIdentityId;

    public ProxyDBModel(String type, String host, int port, Long identityId) {
        mType = type;
        mHost = host;
        mPort = port;
        mIdentityId = identityId;
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        mType = getString(cursor, Column.PROXY_TYPE);
        mHost = getString(cursor, Column.PROXY_HOST);
        // A null port in the row becomes 0.
        Integer port = getIntOrNull(cursor, Column.PROXY_PORT);
        mPort = port == null ? 0 : port;
        mIdentityId = getLongOrNull(cursor, Column.IDENTITY_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.PROXY_TYPE, mType);
        values.put(Column.PROXY_HOST, mHost);
        // Always writes a number for the port, so a row read with a null port is saved back with
        // 0.
        values.put(Column.PROXY_PORT, mPort);
        values.put(Column.IDENTITY_ID, mIdentityId);
        return values;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }
}
