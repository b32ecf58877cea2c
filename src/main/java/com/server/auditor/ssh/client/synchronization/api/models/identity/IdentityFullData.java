/*
 * Holds an identity as the server returns it: the base username, label and password, plus server
 * id, resource URI, update time, ssh key reference, local id and visibility, all filled by Gson.
 * getId satisfies CryptoErrorInterface by returning the server id. The parcel form carries the
 * base strings followed by id, resource URI, update time and ssh key, and the Parcel constructor
 * reads them in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class IdentityFullData extends IdentityWithoutForeign implements Parcelable, CryptoErrorInterface {

    @Expose
    @SerializedName(value = "id")
    private int mId;
    @Expose
    @SerializedName(value = "ssh_key")
    private WithRecourseId mSshKeyId;
    @Expose
    @SerializedName(value = "resource_uri")
    private String mResourceUri;
    @Expose
    @SerializedName(value = "updated_at")
    private String mUpdatedAt;
    @Expose
    @SerializedName(value = "local_id")
    private Long mLocalId;
    @Expose
    @SerializedName(value = "is_visible")
    private boolean mIsVisible;

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getRecourseUri() {
        return mResourceUri;
    }

    public WithRecourseId getSshKeyId() {
        return mSshKeyId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public static final Parcelable.Creator<IdentityFullData> CREATOR = new Parcelable.Creator<IdentityFullData>() {
        public IdentityFullData createFromParcel(Parcel parcel) {
            return new IdentityFullData(parcel);
        }

        public IdentityFullData[] newArray(int size) {
            return new IdentityFullData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mId);
        parcel.writeString(mResourceUri);
        parcel.writeString(mUpdatedAt);
        // writeValue stores the ssh key reference along with its type, and the read side casts it
        // back using WithRecourseId's class loader. A null reference comes back as null.
        parcel.writeValue(mSshKeyId);
    }

    public IdentityFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        mSshKeyId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
    }

    /**
     * Every field stays at its default value.
     */
    public IdentityFullData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
