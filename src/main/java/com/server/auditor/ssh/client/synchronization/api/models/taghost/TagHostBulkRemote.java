/*
 * Builds the tag-host link payload for a row that already exists on the server. It sends the row's
 * server id as "id" next to the tag and host references that the parent constructor resolves. Only
 * the id source and the JSON key differ from the local variant.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class TagHostBulkRemote extends TagHostBulk implements Parcelable {

    @Expose
    @SerializedName(value = "id")
    private Long mId;

    /**
     * Validation runs before any getter is read. getIdOnServer supplies the link's own id, while
     * the tag and host ids are local ones, which the parent turns into server ids or set entries.
     */
    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk,TagHostDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {

                @Override
                public TagHostBulk createItem(TagHostDBModel model) {
                    ModelValidator.validate(model);
                    return new TagHostBulkRemote(Long.valueOf(model.getTagId()),
                            Long.valueOf(model.getHostId()),
                            Long.valueOf(model.getIdOnServer()),
                            model.getUpdatedAtTime());
                }
            };

    public TagHostBulkRemote(Long tagId, Long tagHostId, Long ownId, String tagHostDateTime) {
        super(tagId, tagHostId, tagHostDateTime);
        mId = ownId;
    }

    public static final Parcelable.Creator<TagHostBulkRemote> CREATOR =
            new Parcelable.Creator<TagHostBulkRemote>() {

                public TagHostBulkRemote createFromParcel(Parcel in) {
                    return new TagHostBulkRemote(in);
                }

        public TagHostBulkRemote[] newArray(int size) {
            return new TagHostBulkRemote[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parent data goes first and mId last, to match the parcel constructor, which reads the
        // parent's fields and then the long.
        dest.writeLong(mId);
    }

    public TagHostBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();
    }
}
