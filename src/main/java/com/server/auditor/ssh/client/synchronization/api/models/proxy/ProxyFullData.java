/*
 * Full proxy record as the server returns it. It adds to the base fields a server id, a resource
 * URI, an update time, the linked identity as a WithRecourseId, and an optional local id, each
 * mapped to its own JSON key. getId, required by CryptoErrorInterface, returns the server id. The
 * parcel holds the base fields, then the id, URI, update time and identity, in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class ProxyFullData extends Proxy implements Parcelable, CryptoErrorInterface {
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName(value = "identity")
    private WithRecourseId mIdentityId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public ProxyFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // The identity is read here, in the position where writeToParcel writes it.
        mIdentityId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mLocalId is not written; it stays null after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeValue(mIdentityId);
    }

    public static final Parcelable.Creator<ProxyFullData> CREATOR = new Parcelable.Creator<ProxyFullData>() {
        public ProxyFullData createFromParcel(Parcel in) {
            return new ProxyFullData(in);
        }

        public ProxyFullData[] newArray(int size) {
            return new ProxyFullData[size];
        }
    };

    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Returns the same field as getUpdatedAt.
     */
    public String getUpdatedTime() { return mUpdatedAt; }
}
