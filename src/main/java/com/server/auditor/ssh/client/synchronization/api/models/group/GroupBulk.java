/*
 * Builds the group entry for a bulk sync request. Each foreign link (ssh config, telnet config,
 * parent group) is held as an Object because it may be a numeric id or a string reference. The
 * constructor resolves each link through BulkApiAdapter.reference against the matching adapter
 * from AdapterRegistry, and getParentId turns either form back into a number. Parcelling adds the
 * three links after the label written by GroupWithoutForeign, and the Parcel constructor reads
 * them back in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

public class GroupBulk extends GroupWithoutForeign implements Parcelable, IParentGroup {
    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;
    @Expose
    @SerializedName(value = "ssh_config")
    private Object mSshConfigId;
    @Expose
    @SerializedName(value = "telnet_config")
    private Object mTelnetConfigId;
    @Expose
    @SerializedName(value = "parent_group")
    private Object mGroupId;
    /**
     * Not serialized to JSON; holds the parent group id passed to the constructor, before it
     * becomes a reference.
     */
    private Long mCurrentId;

    public GroupBulk() {
    }

    @Override
    public Long currentId() {
        return mCurrentId;
    }

    /**
     * Returns null when there is no parent and the value itself when it is a Long. Otherwise it
     * parses the text after the last slash, so "group_set/12" gives 12. A string without a slash
     * is parsed whole because lastIndexOf returns -1, and a non-numeric tail throws
     * NumberFormatException.
     */
    public Long getParentId() {
        if (mGroupId == null) {
            return null;
        }
        if (mGroupId instanceof Long) {
            return (Long) mGroupId;
        } else {
            int slashPosition = ((String) mGroupId).lastIndexOf("/");
            return Long.parseLong(((String) mGroupId).substring(slashPosition + 1, ((String) mGroupId).length()));
        }
    }

    @Override
    public Long parentGroupId() {
        return getParentId();
    }

    public static final Creator<GroupBulk> CREATOR = new Creator<GroupBulk>() {
        @Override
        public GroupBulk createFromParcel(Parcel in) {
            return new GroupBulk(in);
        }

        @Override
        public GroupBulk[] newArray(int size) {
            return new GroupBulk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes the label first; the three values must follow in the order the
        // Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeValue(mSshConfigId);
        dest.writeValue(mTelnetConfigId);
        dest.writeValue(mGroupId);
    }

    /**
     * Each foreign id (a local id) is sent as its row's server id once the server has the row.
     * Otherwise it is replaced by a "<set>/<id>" reference. For example, ssh config 7 not on the
     * server yet becomes "sshconfig_set/7".
     */
    public GroupBulk(String label, Long sshConfigId, Long telnetConfigId, Long parentGroupId,
                     String updatedAt) {
        super(label);
        mUpdatedAt = updatedAt;

        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;

        // These early assignments are replaced by the reference calls below; only mCurrentId keeps
        // the raw parent id.
        if (parentGroupId != null) {
            mGroupId = parentGroupId;
        } else {
            mGroupId = null;
        }
        mCurrentId = parentGroupId;

        mSshConfigId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getSshConfigDbAdapter(), sshConfigId, "sshconfig_set");
        mTelnetConfigId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getTelnetConfigDbAdapter(), telnetConfigId, "telnetconfig_set");
        mGroupId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getGroupDbAdapter(), parentGroupId, "group_set");
    }

    public GroupBulk(Parcel in) {
        super(in);
        mSshConfigId = in.readValue(GroupBulk.class.getClassLoader());
        mTelnetConfigId = in.readValue(GroupBulk.class.getClassLoader());
        mGroupId = in.readValue(GroupBulk.class.getClassLoader());
    }
}
