/*
 * Maps a port-forwarding rule between a cursor row and ContentValues on top of the synced base
 * model. The host id and both ports are primitives, so nulls in the row are read as 0 and written
 * back as 0; the type, bound address, far host and label stay as nullable text.
 */
package com.server.auditor.ssh.client.database.models;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;

/**
 * A port-forwarding rule of a host: type (local, remote, dynamic), bound address, ports, the far host and a label.
 */
public class RuleDBModel extends SyncableModel implements IPFRule {

    public static final Creator<RuleDBModel> CREATOR = new ModelCreator<>(RuleDBModel.class, RuleDBModel::new);

    /**
     * The host the rule belongs to; 0 when the row had none.
     */
    private long mHostId;
    private String mType;
    private String mBoundAddress;
    private int mLocalPort;
    private String mHost;
    private int mRemotePort;
    private String mLabel;

    /**
     * Takes every field, so a rule built here is complete before toContentValues is called.
     */
    public RuleDBModel(long hostId, String type, String boundAddress, int localPort, String host,
                       int remotePort, String label) {
        mHostId = hostId;
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = localPort;
        mHost = host;
        mRemotePort = remotePort;
        mLabel = label;
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        // Read as a nullable Long first, then a null host id becomes 0.
        Long hostId = getLongOrNull(cursor, Column.HOST_ID);
        mHostId = hostId == null ? 0 : hostId;
        mType = getString(cursor, Column.TYPE);
        mBoundAddress = getString(cursor, Column.BOUND_ADDRESS);
        // A null local port reads as 0.
        Integer localPort = getIntOrNull(cursor, Column.LOCAL_PORT);
        mLocalPort = localPort == null ? 0 : localPort;
        mHost = getString(cursor, Column.FORWARDING_HOST);
        // A null remote port reads as 0, as with the local port.
        Integer remotePort = getIntOrNull(cursor, Column.REMOTE_PORT);
        mRemotePort = remotePort == null ? 0 : remotePort;
        mLabel = getString(cursor, Column.RULE_LABEL);
    }

    /**
     * The far host goes to the forwarding-host column and the label to the rule-label column
     * rather than to columns named host and label.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.HOST_ID, mHostId);
        values.put(Column.TYPE, mType);
        values.put(Column.BOUND_ADDRESS, mBoundAddress);
        values.put(Column.LOCAL_PORT, mLocalPort);
        values.put(Column.FORWARDING_HOST, mHost);
        values.put(Column.REMOTE_PORT, mRemotePort);
        values.put(Column.RULE_LABEL, mLabel);
        return values;
    }

    public long getHostId() {
        return mHostId;
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    public int getLocalPort() {
        return mLocalPort;
    }

    public void setLocalPort(int localPort) {
        mLocalPort = localPort;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public void setRemotePort(int remotePort) {
        mRemotePort = remotePort;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
