/*
 * Pairs one known host's four values with its server id and a fixed set name, and both are sent as
 * JSON. An instance is built from a KnownHostsDBModel plus the server id, or rebuilt from a
 * Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostChangePasswordModel extends KnownHost {
    /**
     * Always serialized as knownhost_set. Because it is a final constant it is not parcelled, and
     * objects rebuilt from a Parcel still carry it.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "knownhost_set";
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public KnownHostChangePasswordModel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The server id follows the four base strings, and the Parcel constructor reads it at the
        // same position.
        dest.writeLong(this.mIdOnServer);
    }

    public KnownHostChangePasswordModel(KnownHostsDBModel knownHostsDBModel, long idOnServer) {
        super(knownHostsDBModel);
        mIdOnServer = idOnServer;
    }

    protected KnownHostChangePasswordModel(Parcel in) {
        super(in);
        this.mIdOnServer = in.readLong();
    }

    public static final Creator<KnownHostChangePasswordModel> CREATOR = new Creator<KnownHostChangePasswordModel>() {
        @Override
        public KnownHostChangePasswordModel createFromParcel(Parcel in) {
            return new KnownHostChangePasswordModel(in);
        }

        @Override
        public KnownHostChangePasswordModel[] newArray(int size) {
            return new KnownHostChangePasswordModel[size];
        }
    };
}
