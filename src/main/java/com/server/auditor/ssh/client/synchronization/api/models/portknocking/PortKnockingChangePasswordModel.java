/*
 * Port-knocking payload that pairs the label and knocking with the entry's server id and a fixed
 * set name, "portknocking_set", serialized as "set_name". Only the label, knocking and id travel
 * through the Parcel. The set name comes from its field initializer, not from the parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PortKnockingChangePasswordModel extends PortKnocking {

    /**
     * Set by its inline initializer on construction rather than by any constructor argument, so
     * even the no-argument constructor yields "portknocking_set".
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "portknocking_set";

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public PortKnockingChangePasswordModel() {
    }

    public PortKnockingChangePasswordModel(String label, String knocking, long id) {
        super(label, knocking);
        this.mIdOnServer = id;
    }

    protected PortKnockingChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PortKnockingChangePasswordModel> CREATOR = new Creator<PortKnockingChangePasswordModel>() {
        @Override
        public PortKnockingChangePasswordModel createFromParcel(Parcel in) {
            return new PortKnockingChangePasswordModel(in);
        }

        @Override
        public PortKnockingChangePasswordModel[] newArray(int size) {
            return new PortKnockingChangePasswordModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mIdOnServer);
    }

}
