/*
 * Adds the updated_at timestamp to the base snippet, giving the payload that the local and remote
 * bulk variants share. Its parcel holds the base fields and then the timestamp, and subclasses
 * append their id after that.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetBulk extends Snippet implements Parcelable {

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    /**
     * Leaves every field null until it is set.
     */
    public SnippetBulk() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, matching the read order in the Parcel constructor.
        dest.writeString(this.mUpdatedAt);
    }

    public SnippetBulk(String label, String expression, Boolean autoClose, String updatedAt) {
        super(label, expression, autoClose);
        mUpdatedAt = updatedAt;
    }

    /**
     * Copies label, script and flag through Snippet, then takes the updated-at time from the DB
     * model.
     */
    public SnippetBulk(SnippetDBModel model) {
        super(model);
        this.mUpdatedAt = model.getUpdatedAtTime();
    }

    protected SnippetBulk(Parcel in) {
        super(in);
        this.mUpdatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild SnippetBulk objects and arrays from parcels.
     */
    public static final Parcelable.Creator<SnippetBulk> CREATOR =
            new Parcelable.Creator<SnippetBulk>() {

        @Override
        public SnippetBulk createFromParcel(Parcel source) {
            return new SnippetBulk(source);
        }

        @Override
        public SnippetBulk[] newArray(int size) {
            return new SnippetBulk[size];
        }
    };
}
