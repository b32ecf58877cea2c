/*
 * Maps a known-hosts entry between a cursor row and ContentValues on top of the synced base model:
 * the host name text, the public key and the optional marker and comment.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A known host: the host names and the public key seen for them, with the marker and comment of a known_hosts line.
 */
public class KnownHostsDBModel extends SyncableModel {

    public static final Creator<KnownHostsDBModel> CREATOR = new ModelCreator<>(KnownHostsDBModel.class, KnownHostsDBModel::new);

    /**
     * Read from and written to the hostnames column, so it may hold more than one host name as one
     * string.
     */
    private String mHostname;
    private String mPublicKey;
    private String mMarker;
    private String mComment;

    /**
     * Marker and comment start as null and are written as nulls unless set before toContentValues.
     */
    public KnownHostsDBModel(String hostname, String publicKey) {
        mHostname = hostname;
        mPublicKey = publicKey;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        mHostname = getString(cursor, Column.HOSTNAMES);
        mPublicKey = getString(cursor, Column.KEY_PUBLIC);
        mMarker = getString(cursor, Column.MARKER);
        mComment = getString(cursor, Column.COMMENT);
    }

    /**
     * All four columns are written every time, so saving a model replaces a stored marker or
     * comment with whatever this object holds, null included.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.HOSTNAMES, mHostname);
        values.put(Column.KEY_PUBLIC, mPublicKey);
        values.put(Column.MARKER, mMarker);
        values.put(Column.COMMENT, mComment);
        return values;
    }

    public String getHostname() {
        return mHostname;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    public String getMarker() {
        return mMarker;
    }

    public void setMarker(String marker) {
        mMarker = marker;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }
}
