/*
 * Tag model with an encrypted label and an updated_at timestamp, serialized by Gson and passed
 * between components as a Parcelable. The Parcel form holds only the label, and subclasses write
 * their own fields after it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class Tag implements Parcelable {

    @SerializedName(value = "label")
    @Expose
    @EncryptedField
    public String mLabel;

    public Tag() {
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Filled by the two-string constructor and by Gson; the database-model constructor and the
     * Parcel constructor leave it null.
     */
    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    public Tag(String label, String updatedAt) {
        mLabel = label;
        mUpdatedAt = updatedAt;
    }

    /**
     * Copies only the title, so mUpdatedAt stays null.
     */
    public Tag(TagDBModel tagModel) {
        mLabel = tagModel.getTitle();
    }

    protected Tag(Parcel in) {
        mLabel = in.readString();
    }
}
