/*
 * An identity bulk item that also carries the row's local database id, serialized as "local_id".
 * BULK_CREATOR turns a database model into this item and passes the ssh key id through
 * IdentityBulk, which may replace it with a path string. In the parcel, the long id follows
 * everything IdentityBulk writes, and the Parcel constructor reads it last.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class IdentityBulkLocal extends IdentityBulk implements Parcelable {

    @Expose
    @SerializedName(value = "local_id")
    private Long mId;
    public static final BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel>() {
                @Override
                public IdentityBulk createItem(IdentityDBModel item) {
                    // The model is validated before its fields are copied, and its database id
                    // becomes local_id.
                    ModelValidator.validate(item);
                    return new IdentityBulkLocal(item.getUsername(), item.getTitle(),
                            item.getPassword(), item.getSshKeyId(), item.getIdInDatabase(),
                            item.getUpdatedAtTime(), item.isVisible());
                }
            };

    public IdentityBulkLocal(String username, String label, String password, Long key_id,
                        long local_id, String updated_at_date, boolean is_visible) {
        super(username, label, password, key_id, updated_at_date, is_visible);
        mId = local_id;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Both constructors set mId from a primitive long, so unboxing it here never meets a null.
        parcel.writeLong(mId);
    }

    public static final Creator<IdentityBulkLocal> CREATOR = new Creator<IdentityBulkLocal>() {
        public IdentityBulkLocal createFromParcel(Parcel parcel) {
            return new IdentityBulkLocal(parcel);
        }

        public IdentityBulkLocal[] newArray(int size) {
            return new IdentityBulkLocal[size];
        }
    };

    public IdentityBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
