/*
 * Builds known-host bulk items that identify a record by its local database id, sent under the
 * JSON key local_id. BULK_CREATOR turns one KnownHostsDBModel into one item, copying its database
 * id, host names, key, marker, comment and update time. Parcelling appends the id as a long after
 * the five strings written by the parent classes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class KnownHostBulkLocal extends KnownHostBulk implements Parcelable {
    /**
     * Unlike the remote creator, this one does not run the model validator before building the
     * item.
     */
    public static final BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel>() {
                @Override
                public KnownHostBulk createItem(KnownHostsDBModel knownHostsDBModel) {
                    return new KnownHostBulkLocal(knownHostsDBModel.getIdInDatabase(),
                            knownHostsDBModel.getHostname(),
                            knownHostsDBModel.getPublicKey(),
                            knownHostsDBModel.getMarker(),
                            knownHostsDBModel.getComment(),
                            knownHostsDBModel.getUpdatedAtTime());
                }
            };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public KnownHostBulkLocal(Long id, String hostname, String publicKey, String marker, String comment, String updatedAt) {
        super(hostname, publicKey, marker, comment, updatedAt);
        this.mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The id is written last, after every parent field, so the Parcel constructor also reads
        // it last.
        dest.writeLong(this.mId);
    }

    public KnownHostBulkLocal(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    public static final Creator<KnownHostBulkLocal> CREATOR = new Creator<KnownHostBulkLocal>() {
        @Override
        public KnownHostBulkLocal createFromParcel(Parcel in) {
            return new KnownHostBulkLocal(in);
        }

        @Override
        public KnownHostBulkLocal[] newArray(int size) {
            return new KnownHostBulkLocal[size];
        }
    };
}
