/*
 * Adds an update time to the shared known-host values and serves as the base for the local and
 * remote bulk sync items. The update time is written to the Parcel after the four base strings and
 * is read back at that same position, so subclasses append their data after it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostBulk extends KnownHost implements Parcelable {


    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public KnownHostBulk() {
        super();
    }

    public KnownHostBulk(String hostname, String publicKey, String marker, String comment, String updatedAt) {
        super(hostname, publicKey, marker, comment);
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Copies the four base values through the KnownHost constructor, then takes the update time
     * from the same model.
     */
    public KnownHostBulk(KnownHostsDBModel rule) {
        super(rule);
        this.mUpdatedAt = rule.getUpdatedAtTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mUpdatedAt);
    }

    protected KnownHostBulk(Parcel in) {
        super(in);
        this.mUpdatedAt = in.readString();
    }

    public static final Creator<KnownHostBulk> CREATOR = new Creator<KnownHostBulk>() {
        @Override
        public KnownHostBulk createFromParcel(Parcel in) {
            return new KnownHostBulk(in);
        }

        @Override
        public KnownHostBulk[] newArray(int size) {
            return new KnownHostBulk[size];
        }
    };
}
