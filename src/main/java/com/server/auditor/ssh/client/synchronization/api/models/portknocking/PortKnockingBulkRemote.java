/*
 * Bulk port-knocking item that identifies the entry by its id on the server, sent as "id", instead
 * of the local id used by PortKnockingBulkLocal. BULK_CREATOR builds it from a database model's
 * title, expression, host id, server id and update time, and the parent turns the host id into a
 * reference. Parcelling appends the id after the parent's fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class PortKnockingBulkRemote extends PortKnockingBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel>() {
        @Override
        public PortKnockingBulk createItem(PortKnockingDBModel model) {
            return new PortKnockingBulkRemote(
                    model.getTitle(),
                    model.getExpression(),
                    model.getHostId(),
                    model.getIdOnServer(),
                    model.getUpdatedAtTime()
            );
        }
    };

    /**
     * Server id. writeLong in writeToParcel unboxes it, so a null id cannot be parcelled.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public PortKnockingBulkRemote(String label, String knocking, Long host, Long id, String updatedAt) {
        super(label, knocking, host, updatedAt);
        mId = id;
    }

    /**
     * Reads the parent's label, knocking, host tag, host and update time before the trailing id,
     * matching the order in writeToParcel.
     */
    public PortKnockingBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PortKnockingBulkRemote> CREATOR = new Creator<PortKnockingBulkRemote>() {
        @Override
        public PortKnockingBulkRemote createFromParcel(Parcel source) {
            return new PortKnockingBulkRemote(source);
        }

        @Override
        public PortKnockingBulkRemote[] newArray(int size) {
            return new PortKnockingBulkRemote[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

}
