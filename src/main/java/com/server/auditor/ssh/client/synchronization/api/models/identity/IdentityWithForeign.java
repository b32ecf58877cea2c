/*
 * An identity whose ssh key reference is a nullable Long, serialized as "ssh_key". The key id is
 * parceled after the base strings using writeValue, so a null survives the round trip. The
 * protected Parcel constructor, reached through CREATOR, reads it back last.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityWithForeign extends IdentityWithoutForeign {

    @Expose
    @SerializedName(value = "ssh_key")
    private Long mSshKeyId;

    public Long getSshKeyId() {
        return mSshKeyId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeValue(mSshKeyId);
    }

    public static final Parcelable.Creator<IdentityWithForeign> CREATOR = new Parcelable.Creator<IdentityWithForeign>() {
        public IdentityWithForeign createFromParcel(Parcel parcel) {
            return new IdentityWithForeign(parcel);
        }

        public IdentityWithForeign[] newArray(int size) {
            return new IdentityWithForeign[size];
        }
    };

    public IdentityWithForeign(String username, String label, String password, Long keyId) {
        super(username, label, password);
        this.mSshKeyId = keyId;
    }

    protected IdentityWithForeign(Parcel in) {
        super(in);
        // readValue returns null when null was written, so an identity without a key is still
        // keyless after unparceling.
        mSshKeyId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public IdentityWithForeign() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
