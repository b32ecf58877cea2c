/*
 * Holds a host in the shape of a JSON record: server id, resource uri, updated_at string, a
 * local_id, and references to its SSH config, telnet config and group, each a WithRecourseId.
 * Values arrive through Gson and are read through getters, since there are no setters. As a
 * Parcelable, it writes the parent's fields, then id, uri and updated_at, then the three
 * references as generic values. The Parcel constructor reads them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class HostFullData extends HostWithoutForeign implements Parcelable, CryptoErrorInterface {

    @Expose
    @SerializedName(value = "id")
    private int mId;

    @Expose
    @SerializedName(value = "resource_uri")
    private String mRecourseUri;

    @Expose
    @SerializedName(value = "updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName(value = "ssh_config")
    private WithRecourseId mSshConfigId;

    @Expose
    @SerializedName(value = "telnet_config")
    private WithRecourseId mTelnetConfigId;

    @Expose
    @SerializedName(value = "group")
    private WithRecourseId mGroupId;

    @Expose
    @SerializedName(value = "local_id")
    private Long mLocalId;

    /**
     * Overrides a getId declared by a supertype and returns the server id.
     */
    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getSshConfig() {
        return mSshConfigId;
    }

    public WithRecourseId getTelnetConfig() {
        return mTelnetConfigId;
    }

    public WithRecourseId getGroup() {
        return mGroupId;
    }

    public String getRecourseUri() {
        return mRecourseUri;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public static final Creator<HostFullData> CREATOR = new Creator<HostFullData>() {
        @Override
        public HostFullData createFromParcel(Parcel source) {
            return new HostFullData(source);
        }

        @Override
        public HostFullData[] newArray(int size) {
            return new HostFullData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mRecourseUri);
        dest.writeString(mUpdatedAt);
        // writeValue stores a type tag with each value, so readValue can rebuild each reference,
        // or return null for one that was null.
        dest.writeValue(mSshConfigId);
        dest.writeValue(mTelnetConfigId);
        dest.writeValue(mGroupId);
    }


    public HostFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mRecourseUri = in.readString();
        mUpdatedAt = in.readString();
        // Each readValue uses WithRecourseId's class loader to rebuild the object, and the three
        // calls must keep the write order: ssh, telnet, group.
        mSshConfigId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mTelnetConfigId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mGroupId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
    }
}
