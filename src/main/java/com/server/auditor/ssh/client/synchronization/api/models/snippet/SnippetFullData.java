/*
 * Full snippet record that adds a numeric id, a resource URI, an updated time and a local id to
 * the base fields. It satisfies CryptoErrorInterface through getId. Parceling stores the base
 * fields followed by id, resource URI and updated time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class SnippetFullData extends Snippet implements Parcelable, CryptoErrorInterface {

    /**
     * Primitive int, so it defaults to 0 when not set.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Boxed, so it stays null when no local id is given.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public SnippetFullData() {}

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Returns the same string as getUpdatedAt.
     */
    public String getUpdatedTime() {
        return mUpdatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order id, URI, time must match the reads in the Parcel constructor.
        dest.writeInt(this.mId);
        dest.writeString(this.mResourceUri);
        dest.writeString(this.mUpdatedAt);
    }

    public SnippetFullData(Parcel in) {
        super(in);
        this.mId = in.readInt();
        this.mResourceUri = in.readString();
        this.mUpdatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SnippetFullData> CREATOR =
            new Parcelable.Creator<SnippetFullData>() {

        @Override
        public SnippetFullData createFromParcel(Parcel source) {
            return new SnippetFullData(source);
        }

        @Override
        public SnippetFullData[] newArray(int size) {
            return new SnippetFullData[size];
        }
    };
}
