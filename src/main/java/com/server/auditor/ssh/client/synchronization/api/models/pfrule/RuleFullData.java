/*
 * Holds a full rule record as Gson reads it from JSON: the RuleWithoutForeign values plus host,
 * server id, local id, resource URI, creation and update times, and label. Each of these has a
 * getter. It implements CryptoErrorInterface and answers getId with the server id. After the
 * parent's data, the Parcel holds the host, id, resource URI, created time, updated time and
 * label. The Parcel constructor reads them back in that same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class RuleFullData extends RuleWithoutForeign implements Parcelable, CryptoErrorInterface {
    @Expose
    @SerializedName("host")
    private WithRecourseId mHostId;
    /**
     * This is a primitive int, so a record whose JSON has no id keeps 0.
     */
    @Expose
    @SerializedName("id")
    private int mId;
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;
    @Expose
    @SerializedName("resource_uri")
    private String mResourseUri;
    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;
    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @Expose
    @SerializedName("label")
    private String mLabel;


    public RuleFullData() {
        super();
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public WithRecourseId getHostId() {
        return mHostId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getResourseUri() {
        return mResourseUri;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags the value with its kind, so a null host is written and comes back as
        // null. readValue uses the WithRecourseId class loader so the Parcel can rebuild that
        // type.
        dest.writeValue(mHostId);
        dest.writeInt(mId);
        dest.writeString(mResourseUri);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mLabel);
    }

    public RuleFullData(Parcel in) {
        super(in);
        mHostId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mId = in.readInt();
        mResourseUri = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RuleFullData> CREATOR = new Creator<RuleFullData>() {
        @Override
        public RuleFullData createFromParcel(Parcel in) {
            return new RuleFullData(in);
        }

        @Override
        public RuleFullData[] newArray(int size) {
            return new RuleFullData[size];
        }
    };
}
