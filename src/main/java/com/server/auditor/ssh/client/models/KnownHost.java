/*
 * Holds one row of known hosts, taken from a database model or a Parcel, as fixed values for
 * display. A flag supplied by the caller records whether that address also belongs to a stored
 * host. The Parcel constructor reads in the same order writeToParcel writes.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A known host as the list shows it: the row id, the host names and the key.
 */
public class KnownHost implements Parcelable {

    public static final Creator<KnownHost> CREATOR = new KnownHostCreator();

    private final long mId;
    private final String mHost;
    private final String mKey;
    /**
     * Supplied by the caller; the row itself does not carry it.
     */
    private final boolean mIsInHosts;

    public KnownHost(KnownHostsDBModel model, boolean isInHosts) {
        mId = model.getIdInDatabase();
        mHost = model.getHostname();
        mKey = model.getPublicKey();
        mIsInHosts = isInHosts;
    }

    /**
     * Must keep the order of writeToParcel: id, host, key, flag.
     */
    protected KnownHost(Parcel in) {
        mId = in.readLong();
        mHost = in.readString();
        mKey = in.readString();
        mIsInHosts = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mHost);
        dest.writeString(mKey);
        dest.writeByte((byte) (mIsInHosts ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return mId;
    }

    public String getHost() {
        return mHost;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Whether a stored host has this known host's address.
     */
    public boolean getIsInHosts() {
        return mIsInHosts;
    }
}
