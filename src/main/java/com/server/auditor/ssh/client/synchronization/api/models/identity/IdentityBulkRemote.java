/*
 * An identity bulk item for a row already on the server, carrying its server id under the Gson
 * name "id". BULK_CREATOR validates a database model and builds this item from its username,
 * title, password, ssh key id, server id, update time and visibility. The key id then goes through
 * IdentityBulk, which may swap it for a path string. The server id is parceled after all
 * IdentityBulk fields and read back last.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class IdentityBulkRemote extends IdentityBulk implements Parcelable {

    @Expose
    @SerializedName(value = "id")
    private Long mId;

    public static final BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel>() {
                @Override
                public IdentityBulk createItem(IdentityDBModel item) {
                    ModelValidator.validate(item);
                    // Unlike the local creator, this passes getIdOnServer rather than the database
                    // id, so the payload names the server row.
                    return new IdentityBulkRemote(item.getUsername(), item.getTitle(),
                            item.getPassword(), item.getSshKeyId(), item.getIdOnServer(),
                            item.getUpdatedAtTime(), item.isVisible());
                }
            };

    public IdentityBulkRemote(String username, String label, String password, Long key_id,
                        long remote_id, String updated_at_date, boolean is_visible) {
        super(username, label, password, key_id, updated_at_date, is_visible);
        mId = remote_id;

    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The id is written after the base fields to match the Parcel constructor, which reads it
        // last.
        parcel.writeLong(mId);
    }

    public static final Creator<IdentityBulkRemote> CREATOR = new Creator<IdentityBulkRemote>() {
        public IdentityBulkRemote createFromParcel(Parcel parcel) {
            return new IdentityBulkRemote(parcel);
        }

        public IdentityBulkRemote[] newArray(int size) {
            return new IdentityBulkRemote[size];
        }
    };

    public IdentityBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
