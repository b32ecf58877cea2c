/*
 * Snippet-host link that holds the host and snippet ids as plain longs under the JSON keys "host"
 * and "snippet", with no reference lookup. It parcels host first, then snippet.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SnippetHostWithForeign implements Parcelable {

    @Expose
    @SerializedName("host")
    public long mHostId;

    @Expose
    @SerializedName("snippet")
    public long mSnippetId;

    /**
     * Both ids default to 0 when the no-argument constructor is used.
     */
    public SnippetHostWithForeign() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mHostId);
        dest.writeLong(this.mSnippetId);
    }

    /**
     * Arguments come snippet first, then host, the reverse of the field and parcel order; swapping
     * them at a call site links the wrong rows.
     */
    public SnippetHostWithForeign(long snippetId, long hostId) {
        mHostId = hostId;
        mSnippetId = snippetId;
    }

    /**
     * Reads host before snippet, matching writeToParcel.
     */
    protected SnippetHostWithForeign(Parcel in) {
        this.mHostId = in.readLong();
        this.mSnippetId = in.readLong();
    }

    public static final Parcelable.Creator<SnippetHostWithForeign> CREATOR =
            new Parcelable.Creator<SnippetHostWithForeign>() {

        @Override
        public SnippetHostWithForeign createFromParcel(Parcel source) {
            return new SnippetHostWithForeign(source);
        }

        @Override
        public SnippetHostWithForeign[] newArray(int size) {
            return new SnippetHostWithForeign[size];
        }
    };
}
