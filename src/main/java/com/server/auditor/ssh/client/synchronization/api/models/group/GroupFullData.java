/*
 * Holds a group as the server returns it. This includes an int server id, resource URI and update
 * time, plus the ssh config, telnet config and parent group as WithRecourseId objects and an
 * optional local id. Getters expose these values, and currentId and parentGroupId give the
 * IParentGroup view as Long values. Parcelling writes the fields after the label in a fixed order
 * that the Parcel constructor mirrors.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class GroupFullData extends GroupWithoutForeign implements Parcelable, IParentGroup, CryptoErrorInterface {

    @Expose
    @SerializedName(value = "id")
    private int mId;

    @Expose
    @SerializedName(value = "resource_uri")
    private String mResourceUri;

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
    @SerializedName(value = "parent_group")
    private WithRecourseId mParentGroupId;

    @Expose
    @SerializedName(value = "local_id")
    private Long mLocalId;

    public GroupFullData() {

    }

    /**
     * Widens the int server id to Long, so 42 becomes 42L, and the result is never null.
     */
    @Override
    public Long currentId() {
        return (long) mId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public WithRecourseId getParentGroupId() {
        return mParentGroupId;
    }

    public String getRecourseUri() {
        return mResourceUri;
    }

    public WithRecourseId getSshConfigId() {
        return mSshConfigId;
    }

    public WithRecourseId getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Null when the server sent no parent, otherwise the parent's int id widened to Long.
     */
    @Override
    public Long parentGroupId() {return mParentGroupId != null ? (long) mParentGroupId.getId() : null;}

    public static final Creator<GroupFullData> CREATOR = new Creator<GroupFullData>() {
        @Override
        public GroupFullData createFromParcel(Parcel in) {
            return new GroupFullData(in);
        }

        @Override
        public GroupFullData[] newArray(int size) {
            return new GroupFullData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, URI, update time, ssh, telnet, parent) must match the reads in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeValue(mSshConfigId);
        dest.writeValue(mTelnetConfigId);
        dest.writeValue(mParentGroupId);
    }

    public GroupFullData(Parcel in) {
        super(in);
        mId =in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // Each cast expects readValue to return a WithRecourseId or null for that link.
        mSshConfigId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mTelnetConfigId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mParentGroupId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
    }

}
