/*
 * Snippet payload that adds a set name and a server id to the base fields. Every instance
 * serializes set_name as the constant "snippet_set" and id as the server id. Only the id goes into
 * the parcel, since the set name is fixed.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SnippetChangePasswordModel extends Snippet {

    /**
     * Constant, so every instance sends the same set name and nothing needs to restore it from a
     * parcel.
     */
    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "snippet_set";

    /**
     * Primitive long, so it defaults to 0 when the no-argument constructor is used.
     */
    @Expose
    @SerializedName(value = "id")
    private long mIdOnServer;

    public SnippetChangePasswordModel() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mIdOnServer);
    }

    public SnippetChangePasswordModel(String label, String expression, Boolean autoClose,
                                      long idOnServer) {
        super(label, expression, autoClose);
        mIdOnServer = idOnServer;
    }

    protected SnippetChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SnippetChangePasswordModel> CREATOR =
            new Parcelable.Creator<SnippetChangePasswordModel>() {
        @Override
        public SnippetChangePasswordModel createFromParcel(Parcel source) {
            return new SnippetChangePasswordModel(source);
        }

        @Override
        public SnippetChangePasswordModel[] newArray(int size) {
            return new SnippetChangePasswordModel[size];
        }
    };
}
