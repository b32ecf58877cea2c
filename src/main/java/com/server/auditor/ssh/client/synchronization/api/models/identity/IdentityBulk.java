package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * Identity sent in bulk sync; the ssh_key field holds a Long remote id, or a String path when the
 * key is not on the server yet.
 */
public class IdentityBulk extends IdentityWithoutForeign implements Parcelable{
    @Expose
    @SerializedName(value = "ssh_key")
    private Object mSshKeyId;
    @Expose
    @SerializedName(value = "is_visible")
    public boolean mIsVisible;
    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;
    /**
     * Transient, so Gson ignores it; it only tells the parcel reader which type mSshKeyId holds.
     */
    private transient boolean mLocalSshKey;

    public IdentityBulk(String username, String label, String password, Long key_id, String updated_at_date,
                        boolean is_visible) {
        super(username, label, password);
        mSshKeyId = key_id;
        mLocalSshKey = false;
        mIsVisible = is_visible;
        mUpdatedAt = updated_at_date;
        // A null key id skips the lookup and stays null with mLocalSshKey false.
        if (key_id != null) {
            // Key not on the server yet: refer to it by its path in the key set, for example
            // local key id 42 becomes "sshkeycrypt_set/42".
            mSshKeyId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getSshKeyDbAdapter(), key_id, "sshkeycrypt_set");
            mLocalSshKey = mSshKeyId instanceof String;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The flag is written before the key id because the reader needs it to pick the class
        // loader.
        boolean[] boolean_array = new boolean[]{mLocalSshKey};
        parcel.writeBooleanArray(boolean_array);
        parcel.writeValue(mSshKeyId);;
    }

    public static final Parcelable.Creator<IdentityBulk> CREATOR = new Parcelable.Creator<IdentityBulk>() {
        public IdentityBulk createFromParcel(Parcel parcel) {
            return new IdentityBulk(parcel);
        }

        public IdentityBulk[] newArray(int size) {
            return new IdentityBulk[size];
        }
    };

    public IdentityBulk(Parcel in) {
        super(in);
        boolean[] boolean_array = new boolean[1];
        in.readBooleanArray(boolean_array);
        mLocalSshKey = boolean_array[0];
        // Branches on the flag so the key id comes back as a String or a Long, matching what was
        // written.
        if (mLocalSshKey) {
            mSshKeyId = in.readValue(String.class.getClassLoader());
        } else {
            mSshKeyId = in.readValue(Long.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
