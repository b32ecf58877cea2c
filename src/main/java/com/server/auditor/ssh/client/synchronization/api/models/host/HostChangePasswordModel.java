/*
 * Builds the payload that rewrites a host, identified by its server id and the fixed set name
 * host_set, together with the environment variables of its SSH config. The constructor looks the
 * config up by local id through the shared adapter registry. It attaches the config only when an
 * id is given and a row is found. Parceling carries the parent's fields and then the server id, in
 * that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class HostChangePasswordModel extends HostWithoutForeign {

    /**
     * Wraps a single env_variables string so that it serializes as a nested ssh_config object;
     * because this is an inner class, each instance is tied to an outer model.
     */
    public class SshConfig {
        @Expose
        @SerializedName("env_variables")
        @EncryptedField
        public String mEnvVariables;

        public SshConfig(String envVariables) {
            this.mEnvVariables = envVariables;
        }
    }

    @Expose
    @SerializedName("ssh_config")
    @EncryptedField
    public SshConfig mSshConfig;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * A constant, so every payload of this type carries set_name host_set.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "host_set";

    public static final Parcelable.Creator<HostChangePasswordModel> CREATOR =
            new Parcelable.Creator<HostChangePasswordModel>() {
                @Override
                public HostChangePasswordModel createFromParcel(Parcel source) {
                    return new HostChangePasswordModel(source);
                }

                @Override
                public HostChangePasswordModel[] newArray(int size) {
                    return new HostChangePasswordModel[size];
                }
            };

    public HostChangePasswordModel(String address, String title, String typeText, String icon, long remoteId, String interactionDate, Boolean backspaceType, Long sshIdKey) {
        super(address, title, typeText, icon, interactionDate, backspaceType);
        // With a null key or no matching row, mSshConfig stays null.
        if (sshIdKey != null) {
            SshRemoteConfigDBModel sshRemoteConfigDBModel = AdapterRegistry.getInstance()
                    .getSshConfigDbAdapter().getItemByLocalId(sshIdKey);
            if (sshRemoteConfigDBModel != null) {
                mSshConfig = new SshConfig(sshRemoteConfigDBModel.getEnvironmentVariables());
            }
        }
        mIdOnServer = remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mIdOnServer);
    }

    public HostChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }

    /**
     * Leaves the server id at 0 and the SSH config null.
     */
    public HostChangePasswordModel() {

    }
}
