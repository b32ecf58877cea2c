/*
 * Parsed by Gson from the body of a refused upload and passed between Android components as a
 * Parcelable. There is no public constructor, so instances come from Gson or from a Parcel, and
 * the getters only read the four fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a bulk upload the server refused (400): which object it could not take, by set
 * name and local or server id, and why.
 */
public class BulkBadRequest implements Parcelable {

    @Expose
    @SerializedName("object_type")
    private String mObjectType;

    /**
     * Boxed, so either id can be null when the JSON lacks it.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("id")
    private Long mRemoteId;

    @Expose
    @SerializedName("error")
    private String mErrorMessage;

    protected BulkBadRequest(Parcel in) {
        mObjectType = in.readString();
        // writeValue and readValue carry a type marker, so a null id survives the round trip,
        // which writeLong could not do.
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
        mRemoteId = (Long) in.readValue(Long.class.getClassLoader());
        mErrorMessage = in.readString();
    }

    public String getObjectType() {
        return mObjectType;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the order in the Parcel constructor.
        dest.writeString(mObjectType);
        dest.writeValue(mLocalId);
        dest.writeValue(mRemoteId);
        dest.writeString(mErrorMessage);
    }

    public static final Creator<BulkBadRequest> CREATOR = new Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel in) {
            return new BulkBadRequest(in);
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };
}
