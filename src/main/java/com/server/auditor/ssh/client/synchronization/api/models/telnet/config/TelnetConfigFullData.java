/*
 * Holds a telnet config as the server returns it: server id, resource URI, update time, identity
 * reference and local id, on top of the shared settings. Gson fills it through the no-argument
 * constructor, and callers read it back through the getters. getId serves CryptoErrorInterface.
 * Parceling appends this class's fields after the parent's.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class TelnetConfigFullData extends TelnetConfigWithoutForeign
        implements Parcelable,
        CryptoErrorInterface {

    /**
     * Stored as a primitive int, so it stays 0 when the JSON has no "id".
     */
    @Expose
    @SerializedName(value = "id")
    private int mId;

    @Expose
    @SerializedName(value = "resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName(value = "updated_at")
    private String mUpdatedAt;

    /**
     * The identity arrives as a nested object, not as the plain id or set string that the bulk
     * payloads send.
     */
    @Expose
    @SerializedName(value = "identity")
    private WithRecourseId mIdentityId;

    /**
     * Boxed, so it is null when the response carries no "local_id", and getLocalId returns that
     * null unchanged.
     */
    @Expose
    @SerializedName(value = "local_id")
    private Long mLocalId;

    public TelnetConfigFullData(){}

    public Long getLocalId() {
        return mLocalId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public String getRecourseUri() {
        return mResourceUri;
    }
    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Fields are written in the order the parcel constructor reads them. mLocalId is written
     * as a value, so a null local id is preserved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeValue(mIdentityId);
        dest.writeValue(mLocalId);
    }

    public TelnetConfigFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // Reads after super(in), in exactly the order writeToParcel wrote. readValue returns null
        // for a value that was written as null.
        mIdentityId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<TelnetConfigFullData> CREATOR =
            new Parcelable.Creator<TelnetConfigFullData>() {
        public TelnetConfigFullData createFromParcel(Parcel in) {
            return new TelnetConfigFullData(in);
        }

        public TelnetConfigFullData[] newArray(int size) {
            return new TelnetConfigFullData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
