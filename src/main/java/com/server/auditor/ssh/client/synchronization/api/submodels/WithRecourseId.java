/*
 * Gson reads the nested id and resource_uri into this holder, and Parcelable lets it move between
 * components; the merge code turns the id into a local row id.
 */
package com.server.auditor.ssh.client.synchronization.api.submodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reference to another server object, as the server nests it: its id and resource address.
 */
public class WithRecourseId implements Parcelable {

    /**
     * Boxed so that an absent id stays null; writeValue and readValue carry that null through a
     * Parcel, which writeLong could not.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    public WithRecourseId(Long id, String resourceUri) {
        mId = id;
        mResourceUri = resourceUri;
    }

    /**
     * Must read the id and then the address, the same order in which writeToParcel writes them.
     */
    protected WithRecourseId(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mResourceUri = in.readString();
    }

    public Long getId() {
        return mId;
    }

    public String getResourceUri() {
        return mResourceUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mResourceUri);
    }

    public static final Creator<WithRecourseId> CREATOR = new Creator<WithRecourseId>() {
        @Override
        public WithRecourseId createFromParcel(Parcel in) {
            return new WithRecourseId(in);
        }

        @Override
        public WithRecourseId[] newArray(int size) {
            return new WithRecourseId[size];
        }
    };
}
