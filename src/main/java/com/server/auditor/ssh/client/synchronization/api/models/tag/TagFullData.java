/*
 * Full tag record from the server, adding server id, local id and resource URI to the label and
 * timestamp. It reformats the UTC updated_at value into local time for display. It parcels the
 * label, id, resource URI and timestamp in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class TagFullData extends Tag implements Parcelable, CryptoErrorInterface {

    @Expose
    @SerializedName(value = "id")
    private int mId;

    @Expose
    @SerializedName(value = "local_id")
    private Long mLocalId;

    @Expose
    @SerializedName(value = "resource_uri")
    private String mResourceUri;

    public TagFullData() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    // Parses the server's UTC timestamp and formats it in the local time zone.
    public String getUpdatedAt() {
        // Example: a value at 10:00:00 UTC, shown on a device in a zone two hours ahead, formats
        // as 12:00:00 on the same day, with the date in year-month-day form.
        Time tm = new Time("UTC+0:00");
        tm.parse3339(mUpdatedAt);
        tm.switchTimezone(Time.getCurrentTimezone());
        return tm.format("%Y-%m-%d %H:%M:%S");
    }

    /**
     * Tag writes the label first, and the fields here follow it; the Parcel constructor must read
     * them in the same order. mLocalId is not written, so it is null after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
    }

    public TagFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TagFullData> CREATOR = new Parcelable.Creator<TagFullData>() {
        @Override
        public TagFullData createFromParcel(Parcel in) {
            return new TagFullData(in);
        }

        @Override
        public TagFullData[] newArray(int size) {
            return new TagFullData[size];
        }
    };
}
