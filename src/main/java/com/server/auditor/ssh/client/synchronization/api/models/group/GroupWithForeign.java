/*
 * Models a group whose ssh config, telnet config and parent group links are plain Long ids,
 * serialized as numbers or null, unlike GroupBulk, which may hold string references. Getters
 * return the ids as stored. Parcelling appends them after the label in the same order the Parcel
 * constructor reads them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupWithForeign extends GroupWithoutForeign {

    public GroupWithForeign(){
    }

    @Expose
    @SerializedName(value = "ssh_config")
    private Long mSshConfigId;

    @Expose
    @SerializedName(value = "telnet_config")
    private Long mTelnetConfigId;

    @Expose
    @SerializedName(value = "parent_group")
    private Long mParentGroupId;

    public Long getParentGroupId() {
        return mParentGroupId;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }


    public static final Creator<GroupWithForeign> CREATOR = new Creator<GroupWithForeign>() {
        @Override
        public GroupWithForeign createFromParcel(Parcel in) {
            return new GroupWithForeign(in);
        }

        @Override
        public GroupWithForeign[] newArray(int size) {
            return new GroupWithForeign[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue keeps nulls, so a missing link comes back as null rather than zero.
        dest.writeValue(mSshConfigId);
        dest.writeValue(mTelnetConfigId);
        dest.writeValue(mParentGroupId);
    }

    public GroupWithForeign(String label,Long sshConfigId, Long telnetConfigId, Long parentGroupId) {
        super(label);
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mParentGroupId = parentGroupId;
    }

    /**
     * Reads the label through super(in) first, then the three ids in the order they were written.
     */
    public GroupWithForeign(Parcel in) {
        super(in);
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mTelnetConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mParentGroupId = (Long) in.readValue(Long.class.getClassLoader());
    }
}
