/*
 * Builds known-host bulk items that identify a record by its id on the server, sent under the JSON
 * key id. BULK_CREATOR runs the model through ModelValidator first. Only after that does it copy
 * the model's server id, host names, key, marker, comment and update time into a new item. The id
 * is appended to the Parcel after every parent field and is read back last.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class KnownHostBulkRemote extends KnownHostBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel>() {
                @Override
                public KnownHostBulk createItem(KnownHostsDBModel knownHostDBModel) {
                    // Validation comes before any getter is read, so an item is built only once
                    // validate has returned.
                    ModelValidator.validate(knownHostDBModel);
                    return new KnownHostBulkRemote(knownHostDBModel.getIdOnServer(),
                            knownHostDBModel.getHostname(),
                            knownHostDBModel.getPublicKey(),
                            knownHostDBModel.getMarker(),
                            knownHostDBModel.getComment(),
                            knownHostDBModel.getUpdatedAtTime());
                }
            };

    /**
     * This field is serialized as id, while the local variant uses local_id. That key and its
     * value are the only difference between the two item kinds.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public KnownHostBulkRemote(Long id, String hostname, String publicKey, String marker, String comment, String updatedAt) {
        super(hostname, publicKey, marker, comment, updatedAt);
        this.mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mId);
    }

    public KnownHostBulkRemote(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    public static final Creator<KnownHostBulkRemote> CREATOR = new Creator<KnownHostBulkRemote>() {
        @Override
        public KnownHostBulkRemote createFromParcel(Parcel in) {
            return new KnownHostBulkRemote(in);
        }

        @Override
        public KnownHostBulkRemote[] newArray(int size) {
            return new KnownHostBulkRemote[size];
        }
    };
}
