/*
 * Builds the tag-host link payload for a row the server has not stored yet. It adds the row's
 * local database id as "local_id" to the tag and host references that the parent constructor
 * resolves. BULK_CREATOR is the entry point the bulk adapter uses to turn a database model into
 * this payload.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class TagHostBulkLocal extends TagHostBulk implements Parcelable {

    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    /**
     * Validation runs before any getter, so an item is built only once validate returns. The
     * link's own id comes from getIdInDatabase, not from the server id.
     */
    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk,TagHostDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {

        @Override
        public TagHostBulk createItem(TagHostDBModel model) {
            ModelValidator.validate(model);
            return new TagHostBulkLocal(Long.valueOf(model.getTagId()),
                    Long.valueOf(model.getHostId()),
                    Long.valueOf(model.getIdInDatabase()),
                    model.getUpdatedAtTime());
        }
    };

    public TagHostBulkLocal(Long tagId, Long tagHostId, Long ownId, String tagHostDateTime) {
        super(tagId, tagHostId, tagHostDateTime);
        mId = ownId;
    }

    public static final Parcelable.Creator<TagHostBulkLocal> CREATOR =
            new Parcelable.Creator<TagHostBulkLocal>() {

        public TagHostBulkLocal createFromParcel(Parcel in) {
            return new TagHostBulkLocal(in);
        }

        public TagHostBulkLocal[] newArray(int size) {
            return new TagHostBulkLocal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's data, because the parcel constructor calls super first and
        // then readLong, reading the fields back in the same order.
        dest.writeLong(mId);
    }

    public TagHostBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }
}
