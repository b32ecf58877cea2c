/*
 * Turns a host row into a bulk-upload item that names the row by its local database id under
 * local_id. BULK_CREATOR reads a HostDBModel and passes its fields to the constructor. The
 * constructor hands the config and group ids to HostBulk, which turns each into a server id or a
 * set path, and keeps the row id here. As a Parcelable, the object writes the parent's data first
 * and the local id after it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class HostBulkLocal extends HostBulk implements Parcelable {

    /**
     * Local row id, set from getIdInDatabase and serialized as local_id.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public static final Creator<HostBulkLocal> CREATOR = new Creator<HostBulkLocal>() {
        @Override
        public HostBulkLocal createFromParcel(Parcel source) {
            return new HostBulkLocal(source);
        }

        @Override
        public HostBulkLocal[] newArray(int size) {
            return new HostBulkLocal[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
                @Override
                public HostBulk createItem(HostDBModel hostDBModel) {
                    // Validate.notNull throws NullPointerException for a null model before any
                    // getter is called.
                    Validate.notNull(hostDBModel);
                    // The OS type goes in as its enum constant name. The row id, cast to long,
                    // fills the slot that HostBulk does not take, so it reaches only mId.
                    return new HostBulkLocal(
                            hostDBModel.getAddress(),
                            hostDBModel.getTitle(),
                            hostDBModel.getOsModelType().name(),
                            hostDBModel.getIcon(),
                            hostDBModel.getSshConfigId(),
                            hostDBModel.getTelnetConfigId(),
                            hostDBModel.getGroupId(),
                            (long) hostDBModel.getIdInDatabase(),
                            hostDBModel.getUpdatedAtTime(),
                            hostDBModel.getInteractionDate(),
                            hostDBModel.getBackspaceType());
                }
            };

    public HostBulkLocal(String address, String title, String typeText, String icon, Long sshIdKey, Long telnetIdKey, Long groupRemoteId, Long id, String updatedAt, String interactionDate, Boolean backspaceType) {
        super(address, title, typeText, icon, sshIdKey, telnetIdKey, groupRemoteId, updatedAt, interactionDate, backspaceType);
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super's data so that the Parcel constructor reads it back in the same
        // order.
        dest.writeLong(mId);
    }

    public HostBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }
}
