/*
 * Plain pair of a host id and a tag id, serialized as "host" and "tags" and parceled as two longs
 * with the host first.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagHostWithForeign implements Parcelable{

    @Expose
    @SerializedName(value = "host")
    public long mHostId;

    @Expose
    @SerializedName(value = "tags")
    public long mTagId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mHostId);
        dest.writeLong(mTagId);
    }

    /**
     * Arguments come tag first, host second, which is the reverse of the field and parcel order,
     * so callers must not swap them.
     */
    public TagHostWithForeign(long tagId, long tagHostId) {
        mHostId = tagHostId;
        mTagId = tagId;
    }

    public TagHostWithForeign(){}

    public static final Parcelable.Creator<TagHostWithForeign> CREATOR = new Parcelable.Creator<TagHostWithForeign>() {
        public TagHostWithForeign createFromParcel(Parcel in) {
            return new TagHostWithForeign(in);
        }

        public TagHostWithForeign[] newArray(int size) {
            return new TagHostWithForeign[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes, host then tag; changing only one side
     * would swap the two ids.
     */
    protected TagHostWithForeign(Parcel in) {
        mHostId = in.readLong();
        mTagId = in.readLong();
    }

}
