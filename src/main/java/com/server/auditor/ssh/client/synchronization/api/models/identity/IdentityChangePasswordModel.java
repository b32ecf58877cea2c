/*
 * Carries an identity's username, label and password together with its server id and a fixed set
 * name, "identity_set", as the Gson payload for a password change. Only the three base strings and
 * the server id go into the parcel. The set name is a constant that its initializer restores.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityChangePasswordModel extends IdentityWithoutForeign {
    @Expose
    @SerializedName(value = "id")
    private long mIdOnServer;
    @Expose
    @SuppressWarnings("UnusedDeclaration")
    @SerializedName(value = "set_name")
    private final String mSetName = "identity_set";

    /**
     * The server id stays at 0 and the base strings stay null.
     */
    public IdentityChangePasswordModel() {
    }

    public IdentityChangePasswordModel(String username, String label, String password, long remote_id) {
        super(username, label, password);
        mIdOnServer = remote_id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Appended after the base strings, which matches the read order in the Parcel constructor.
        parcel.writeLong(mIdOnServer);
    }

    public static final Parcelable.Creator<IdentityChangePasswordModel> CREATOR =
            new Parcelable.Creator<IdentityChangePasswordModel>() {
        public IdentityChangePasswordModel createFromParcel(Parcel parcel) {
            return new IdentityChangePasswordModel(parcel);
        }

        public IdentityChangePasswordModel[] newArray(int size) {
            return new IdentityChangePasswordModel[size];
        }
    };

    public IdentityChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
