/*
 * Turns a host row into a bulk-upload item that names it by its server id under id. BULK_CREATOR
 * reads a HostDBModel and passes its fields to the constructor. The config and group ids go to
 * HostBulk, which resolves each to a server id or a set path, while the server id is kept here. As
 * a Parcelable, the object writes the parent's data first and the server id after it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class HostBulkRemote extends HostBulk implements Parcelable {

    /**
     * Server id of the host, taken from getIdOnServer and serialized as id.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public static final Creator<HostBulkRemote> CREATOR = new Creator<HostBulkRemote>() {
        @Override
        public HostBulkRemote createFromParcel(Parcel source) {
            return new HostBulkRemote(source);
        }

        @Override
        public HostBulkRemote[] newArray(int size) {
            return new HostBulkRemote[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
                @Override
                public HostBulk createItem(HostDBModel hostDBModel) {
                    // A null model fails here with NullPointerException rather than deep inside a
                    // getter.
                    Validate.notNull(hostDBModel);
                    // Uses the same field order as the local variant; only the id slot differs,
                    // taking the server id boxed with Long.valueOf.
                    return new HostBulkRemote(
                            hostDBModel.getAddress(),
                            hostDBModel.getTitle(),
                            hostDBModel.getOsModelType().name(),
                            hostDBModel.getIcon(),
                            hostDBModel.getSshConfigId(),
                            hostDBModel.getTelnetConfigId(),
                            hostDBModel.getGroupId(),
                            Long.valueOf(hostDBModel.getIdOnServer()),
                            hostDBModel.getUpdatedAtTime(),
                            hostDBModel.getInteractionDate(),
                            hostDBModel.getBackspaceType());
                }
            };

    public HostBulkRemote(String address, String title, String typeText, String icon, Long sshIdKey, Long telnetIdKey, Long groupRemoteId, Long remoteId, String updatedAt, String interactionDate, Boolean backspaceType) {
        super(address, title, typeText, icon, sshIdKey, telnetIdKey, groupRemoteId, updatedAt, interactionDate, backspaceType);
        mId = remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    public HostBulkRemote(Parcel in) {
        super(in);
        // Reads the long id after the parent's fields, in the same order writeToParcel wrote them.
        mId = in.readLong();
    }
}
