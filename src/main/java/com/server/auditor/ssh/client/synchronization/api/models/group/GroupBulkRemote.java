/*
 * Sends a group in a bulk request keyed by its server id, serialized as "id". BULK_CREATOR maps a
 * GroupDBModel to this form, passing the title, foreign ids and update time to GroupBulk, which
 * resolves the foreign ids into references. The server id is parcelled after all GroupBulk fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class GroupBulkRemote extends GroupBulk implements Parcelable {
    public static final BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel>() {
                @Override
                public GroupBulk createItem(GroupDBModel group) {
                    // Fails fast with NullPointerException from Validate.notNull when no model is
                    // given.
                    Validate.notNull(group);
                    // Takes the row's server id through getIdOnServer, where the local variant
                    // uses getIdInDatabase.
                    return new GroupBulkRemote(
                            group.getTitle(),
                            group.getSshConfigId(),
                            group.getTelnetConfigId(),
                            group.getParentGroupId(),
                            group.getIdOnServer(),
                            group.getUpdatedAtTime()
                    );
                }
            };
    @Expose
    @SerializedName(value = "id")
    private Long mId;

    public GroupBulkRemote(String label, Long sshConfigId, Long telnetConfigId, Long parentGroupId, Long id,
                           String updatedAt) {
        super(label, sshConfigId, telnetConfigId, parentGroupId, updatedAt);
        mId = id;
    }

    public static final Creator<GroupBulkRemote> CREATOR = new Creator<GroupBulkRemote>() {
        @Override
        public GroupBulkRemote createFromParcel(Parcel in) {
            return new GroupBulkRemote(in);
        }

        @Override
        public GroupBulkRemote[] newArray(int size) {
            return new GroupBulkRemote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay the last write, matching the readLong that follows super(in) in the Parcel
        // constructor.
        dest.writeLong(mId);
    }

    /**
     * Leaves the ssh config, telnet config and parent links null, so only label, server id and
     * update time are set.
     */
    public GroupBulkRemote(String label, long id, String updatedAt) {
        super(label, null, null, null, updatedAt);
        mId = id;
    }

    public GroupBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();
    }
}
