/*
 * Extends the base host fields with three optional references (group, SSH config and telnet
 * config), held as nullable Long ids and serialized by Gson as "group", "ssh_config" and
 * "telnet_config". The parcel form appends these three ids after the base host fields, and the
 * Parcel constructor reads them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HostWithForeign extends HostWithoutForeign {

    public HostWithForeign(String address, String label, String os_name, String logo_asset, Long ssh_id,
                           Long telnet_id, Long group_id, String interaction_date, Boolean is_legacy_backspace) {

        // The base constructor unboxes is_legacy_backspace, so that argument must not be null.
        super(address, label, os_name, logo_asset, interaction_date, is_legacy_backspace);
        mGroupId = group_id;
        mSshConfigId = ssh_id;
        mTelnetConfigId = telnet_id;
    }

    @Expose
    @SerializedName(value = "group")
    private Long mGroupId;
    @Expose
    @SerializedName(value = "ssh_config")
    private Long mSshConfigId;
    @Expose
    @SerializedName(value = "telnet_config")
    private Long mTelnetConfigId;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base fields go first because the Parcel constructor calls super(in) before reading its
        // own values. The order here is ssh, then telnet, then group, which differs from the
        // declaration order, and the reads below must keep it.
        super.writeToParcel(parcel, flags);
        parcel.writeValue(mSshConfigId);
        parcel.writeValue(mTelnetConfigId);
        parcel.writeValue(mGroupId);
    }

    public static final Parcelable.Creator<HostWithForeign> CREATOR = new Parcelable.Creator<HostWithForeign>() {
        public HostWithForeign createFromParcel(Parcel parcel) {
            return new HostWithForeign(parcel);
        }

        public HostWithForeign[] newArray(int size) {
            return new HostWithForeign[size];
        }
    };

    public HostWithForeign(Parcel in) {
        super(in);
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mTelnetConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mGroupId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
