/*
 * Describes one group for a password change payload: its label, the fixed set name "group_set" and
 * its server id. Parcelling writes the server id after the label, and the Parcel constructor reads
 * them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupChangePasswordModel extends GroupWithoutForeign {

    /**
     * Always "group_set" and never parcelled; a restored instance gets the value again from this
     * field initializer.
     */
    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "group_set";

    @Expose
    @SerializedName(value = "id")
    private long mIdOnServer;

    public GroupChangePasswordModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Follows the label written by super, matching the readLong after super(in).
        dest.writeLong(mIdOnServer);
    }

    public GroupChangePasswordModel(String label, long idOnServer) {
        super(label);
        mIdOnServer = idOnServer;
    }

    public static final Creator<GroupChangePasswordModel> CREATOR = new Creator<GroupChangePasswordModel>() {
        @Override
        public GroupChangePasswordModel createFromParcel(Parcel in) {
            return new GroupChangePasswordModel(in);
        }

        @Override
        public GroupChangePasswordModel[] newArray(int size) {
            return new GroupChangePasswordModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public GroupChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }
}
