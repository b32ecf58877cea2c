/*
 * Sends a group in a bulk request keyed by its local database id, serialized as "local_id".
 * BULK_CREATOR maps a GroupDBModel to this form, passing the title, foreign ids and update time to
 * GroupBulk, which turns the foreign ids into references. The local id is parcelled after all
 * GroupBulk fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class GroupBulkLocal extends GroupBulk implements Parcelable {
    /**
     * Rejects a null model through Validate.notNull, which throws NullPointerException before any
     * field is read.
     */
    public static final BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel>() {
                @Override
                public GroupBulk createItem(GroupDBModel group) {
                    // The id passed here is the row's database id, not its server id, which is
                    // what separates this creator from the remote one.
                    Validate.notNull(group);
                    return new GroupBulkLocal(
                            group.getTitle(),
                            group.getSshConfigId(),
                            group.getTelnetConfigId(),
                            group.getParentGroupId(),
                            group.getIdInDatabase(),
                            group.getUpdatedAtTime()
                    );
                }
            };
    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    public GroupBulkLocal(String label, Long sshConfigId, Long telnetConfigId, Long parentGroupId, Long id,
                          String updatedAt) {
        super(label, sshConfigId, telnetConfigId, parentGroupId, updatedAt);
        mId = id;
    }

    public static final Creator<GroupBulkLocal> CREATOR = new Creator<GroupBulkLocal>() {
        @Override
        public GroupBulkLocal createFromParcel(Parcel in) {
            return new GroupBulkLocal(in);
        }

        @Override
        public GroupBulkLocal[] newArray(int size) {
            return new GroupBulkLocal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last so the Parcel constructor can read it after super(in) has consumed the
        // label and the three foreign values.
        dest.writeLong(mId);
    }

    /**
     * Passes null for all three links to GroupBulk, giving a group with only a label, local id and
     * update time.
     */
    public GroupBulkLocal(String label, long localId, String updatedAt) {
        super(label, null, null, null, updatedAt);
        mId = localId;
    }

    public GroupBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }
}
