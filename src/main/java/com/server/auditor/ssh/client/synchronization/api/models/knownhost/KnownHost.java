/*
 * Holds the four known-host values shared by the sync models: host names, public key, marker and
 * comment. Gson maps each to a JSON key, and plain getters return them. An instance is filled from
 * explicit values, from a KnownHostsDBModel, or from a Parcel. The Parcel constructor reads the
 * strings in exactly the order writeToParcel writes them, and subclasses append their own fields
 * after these four, so this order must not change. The class is abstract and has no CREATOR, so
 * each concrete subclass supplies its own.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public abstract class KnownHost implements Parcelable {
    /**
     * Host names and key carry the EncryptedField marker, while marker and comment do not.
     */
    @EncryptedField
    @Expose
    @SerializedName("hostnames")
    public String mHostname;
    @EncryptedField
    @Expose
    @SerializedName("key")
    public String mPublicKey;
    @Expose
    @SerializedName("marker")
    public String mMarker;
    @Expose
    @SerializedName("comment")
    public String mComment;

    public KnownHost() {
    }

    public String getComment() {
        return mComment;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getMarker() {
        return mMarker;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mHostname);
        dest.writeString(this.mPublicKey);
        dest.writeString(this.mMarker);
        dest.writeString(this.mComment);
    }

    public KnownHost(String hostname, String publicKey, String marker, String comment) {
        mHostname = hostname;
        mPublicKey = publicKey;
        mMarker = marker;
        mComment = comment;
    }

    public KnownHost(KnownHostsDBModel knownHostsDBModel) {
        mHostname = knownHostsDBModel.getHostname();
        mPublicKey = knownHostsDBModel.getPublicKey();
        mMarker = knownHostsDBModel.getMarker();
        mComment = knownHostsDBModel.getComment();
    }

    public KnownHost(Parcel in) {
        this.mHostname = in.readString();
        this.mPublicKey = in.readString();
        this.mMarker = in.readString();
        this.mComment = in.readString();
    }

}
