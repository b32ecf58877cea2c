/*
 * Bulk port-knocking item that identifies the entry by its local database id, sent as "local_id".
 * BULK_CREATOR turns a database model into this item for BulkApiAdapter, passing the title,
 * expression, host id, database id and update time, and the parent constructor turns the host id
 * into a reference. The parcel holds the parent's fields followed by the id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class PortKnockingBulkLocal extends PortKnockingBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel>() {
        @Override
        public PortKnockingBulk createItem(PortKnockingDBModel model) {
            return new PortKnockingBulkLocal(
                    model.getTitle(),
                    model.getExpression(),
                    model.getHostId(),
                    model.getIdInDatabase(),
                    model.getUpdatedAtTime()
            );
        }
    };

    /**
     * Local database id. writeToParcel unboxes it with writeLong, so it must be non-null when the
     * item is parcelled.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public PortKnockingBulkLocal(String label, String knocking, Long host, Long id, String updatedAt) {
        super(label, knocking, host, updatedAt);
        mId = id;
    }

    /**
     * The id is read last because writeToParcel appends it after every field the parent writes.
     */
    public PortKnockingBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PortKnockingBulkLocal> CREATOR = new Creator<PortKnockingBulkLocal>() {
        @Override
        public PortKnockingBulkLocal createFromParcel(Parcel source) {
            return new PortKnockingBulkLocal(source);
        }

        @Override
        public PortKnockingBulkLocal[] newArray(int size) {
            return new PortKnockingBulkLocal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

}
