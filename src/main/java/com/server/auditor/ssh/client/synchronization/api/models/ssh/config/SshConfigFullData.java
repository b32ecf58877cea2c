/*
 * Holds an SSH config as received with full data. It keeps the shared settings of
 * SshConfigWithoutForeign plus a server id, resource URI, updated-at stamp and local id, with
 * identity, proxy command and startup snippet as WithRecourseId objects rather than plain ids. It
 * has no setters, so fields are filled by reflection or by the Parcel constructor and read through
 * getters. writeToParcel and the Parcel constructor share one field order after the superclass
 * data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class SshConfigFullData extends SshConfigWithoutForeign implements Parcelable, CryptoErrorInterface {

    /**
     * Primitive int, so it is 0 when absent rather than null, and it is parcelled with writeInt.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * Each reference is a WithRecourseId object, unlike the Long ids of SshConfigWithForeign, and
     * may be null; writeValue and readValue carry null through the Parcel.
     */
    @Expose
    @SerializedName("identity")
    private WithRecourseId mIdentityId;

    @Expose
    @SerializedName("proxycommand")
    private WithRecourseId mProxyId;

    @Expose
    @SerializedName("startup_snippet")
    private WithRecourseId mStartupSnippetId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Leaves every field at its default: mId 0, the rest null.
     */
    public SshConfigFullData() {

    }

    /**
     * Mirrors writeToParcel, reading mLocalId last as it is written there.
     */
    public SshConfigFullData(Parcel in) {
        super(in);
        // Order after super(in) is id, resource URI, updated-at, identity, proxy, snippet, local
        // id; any change must be matched in writeToParcel.
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        mIdentityId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mProxyId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mStartupSnippetId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
    }
                                 
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mId);
        parcel.writeString(mResourceUri);
        parcel.writeString(mUpdatedAt);
        parcel.writeValue(mIdentityId);
        parcel.writeValue(mProxyId);
        parcel.writeValue(mStartupSnippetId);
        // writeValue keeps mLocalId boxed, so a config without a local id is parcelled as null.
        parcel.writeValue(mLocalId);
    }

    /**
     * This creator builds SshConfigFullData objects.
     */
    public static final Creator<SshConfigFullData> CREATOR = new Parcelable.Creator<SshConfigFullData>() {
        public SshConfigFullData createFromParcel(Parcel source) {
            return new SshConfigFullData(source);
        }

        public SshConfigFullData[] newArray(int size) {
            return new SshConfigFullData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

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

    public WithRecourseId getProxyId() {
        return mProxyId;
    }

    /**
     * Returns the value read from "resource_uri".
     */
    public String getRecourseUri() {
        return mResourceUri;
    }

    public WithRecourseId getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
