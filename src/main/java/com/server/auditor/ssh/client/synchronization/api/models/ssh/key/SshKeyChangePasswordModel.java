/*
 * Models an SSH key sent during a password change, tagged with the key's server id as id and a
 * constant set_name of sshkeycrypt_set. It is built from a database model, so null key fields
 * become empty strings. It round-trips through a Parcel by appending the server id after the four
 * SshKey strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyChangePasswordModel extends SshKey {

    @Expose
    @SerializedName(value = "id")
    private long mIdOnServer;

    /**
     * Sent with every instance; it is not parceled because its initializer sets it again on each
     * construction.
     */
    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "sshkeycrypt_set";

    public SshKeyChangePasswordModel(SshKeyDBModel model, long idOnServer) {
        super(model);
        mIdOnServer = idOnServer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mIdOnServer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SshKeyChangePasswordModel> CREATOR =
            new Parcelable.Creator<SshKeyChangePasswordModel>() {
        @Override
        public SshKeyChangePasswordModel createFromParcel(Parcel source) {
            return new SshKeyChangePasswordModel(source);
        }

        @Override
        public SshKeyChangePasswordModel[] newArray(int size) {
            return new SshKeyChangePasswordModel[size];
        }
    };

    /**
     * Reads the four key strings through SshKey first, then the id, matching the order of
     * writeToParcel.
     */
    protected SshKeyChangePasswordModel(Parcel in) {
        super(in);
        this.mIdOnServer = in.readLong();
    }
}
