package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

/**
 * Host payload for bulk sync whose group, SSH config and Telnet config fields are typed Object, so
 * each can hold either a numeric id or a path string.
 */
public class HostBulk extends HostWithoutForeign implements Parcelable {
    @Expose
    @SerializedName("group")
    private Object mGroupId;

    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName("telnet_config")
    private Object mTelnetConfigId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public static final Creator<HostBulk> CREATOR = new Creator<HostBulk>() {
        @Override
        public HostBulk createFromParcel(Parcel source) {
            return new HostBulk(source);
        }

        @Override
        public HostBulk[] newArray(int size) {
            return new HostBulk[size];
        }
    };

    /**
     * Each foreign id is a local id; it is sent as its row's server id, or as a set path while
     * the row is not on the server yet.
     */
    public HostBulk(String address, String title, String typeText, String icon, Long sshConfigId, Long telnetConfigId, Long groupId, String updatedAt, String interactionDate, Boolean backspaceType) {
        super(address, title, typeText, icon, interactionDate, backspaceType);
        mGroupId = groupId;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mUpdatedAt = updatedAt;

        // Rows not on the server yet are sent as resource paths
        // A local group id of 12 not on the server yet becomes "group_set/12".
        mGroupId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getGroupDbAdapter(), groupId, "group_set");
        mSshConfigId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getSshConfigDbAdapter(), sshConfigId, "sshconfig_set");
        mTelnetConfigId = BulkApiAdapter.reference(
                AdapterRegistry.getInstance().getTelnetConfigDbAdapter(), telnetConfigId, "telnetconfig_set");
    }

    /**
     * Only the parent's fields go into the parcel, so group, config ids and updatedAt are lost
     * after a round trip.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Must read exactly what writeToParcel writes, which is only the parent's data.
     */
    public HostBulk(Parcel in) {
        super(in);
    }
}
