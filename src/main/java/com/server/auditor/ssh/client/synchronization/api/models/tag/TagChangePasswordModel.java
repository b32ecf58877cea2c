/*
 * Tag model sent during a password change, carrying the tag's server id as id and a constant
 * set_name of tag_set. When built from a database model it copies only the title. It round-trips
 * through a Parcel as the label followed by the int id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagChangePasswordModel extends Tag {

    @Expose
    @SerializedName(value = "id")
    private int mIdOnServer;

    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "tag_set";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mIdOnServer);
    }

    public TagChangePasswordModel(TagDBModel tag, int idOnServer) {
        super(tag);
        mIdOnServer = idOnServer;
    }

    /**
     * Leaves the server id at 0 and the label null.
     */
    public TagChangePasswordModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TagChangePasswordModel> CREATOR =
            new Parcelable.Creator<TagChangePasswordModel>() {
        @Override
        public TagChangePasswordModel createFromParcel(Parcel source) {
            return new TagChangePasswordModel(source);
        }

        @Override
        public TagChangePasswordModel[] newArray(int size) {
            return new TagChangePasswordModel[size];
        }
    };

    /**
     * Reads the label through Tag, then the id, matching the order of writeToParcel.
     */
    public TagChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readInt();
    }
}
