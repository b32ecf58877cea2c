/*
 * Holds a full known-host record as Gson reads it from JSON: the four base values plus the server
 * id, local id, update time and resource URI. It implements CryptoErrorInterface and answers that
 * interface's getId with the server id. After the base strings, the Parcel holds the server id,
 * then the resource URI, then the update time. The Parcel constructor reads them back in that same
 * order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class KnownHostFullData extends KnownHost implements Parcelable, CryptoErrorInterface {
    /**
     * This is a primitive int, so a record whose JSON has no id keeps 0 instead of null.
     */
    @Expose
    @SerializedName("id")
    private int mId;
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;
    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    public KnownHostFullData() {
        super();
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mId);
        dest.writeString(this.mResourceUri);
        dest.writeString(this.mUpdatedAt);
    }

    /**
     * The local id comes before the server id here, unlike the field order, so callers must pass
     * the two ids in this order.
     */
    public KnownHostFullData(String hostname, String publicKey, String marker, String comment, Long localId, int id, String updatedAt, String resourceUri) {
        super(hostname, publicKey, marker, comment);
        this.mLocalId = localId;
        this.mId = id;
        this.mUpdatedAt = updatedAt;
        this.mResourceUri = resourceUri;
    }

    public KnownHostFullData(Parcel in) {
        super(in);
        this.mId = in.readInt();
        this.mResourceUri = in.readString();
        this.mUpdatedAt = in.readString();

    }

    public static final Creator<KnownHostFullData> CREATOR = new Creator<KnownHostFullData>() {
        @Override
        public KnownHostFullData createFromParcel(Parcel in) {
            return new KnownHostFullData(in);
        }

        @Override
        public KnownHostFullData[] newArray(int size) {
            return new KnownHostFullData[size];
        }
    };
}
