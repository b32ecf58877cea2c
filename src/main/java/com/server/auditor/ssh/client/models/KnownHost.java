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

    public KnownHost(KnownHostsDBModel model) {
        mId = model.getIdInDatabase();
        mHost = model.getHostname();
        mKey = model.getPublicKey();
    }

    protected KnownHost(Parcel in) {
        mId = in.readLong();
        mHost = in.readString();
        mKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mHost);
        dest.writeString(mKey);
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
}
