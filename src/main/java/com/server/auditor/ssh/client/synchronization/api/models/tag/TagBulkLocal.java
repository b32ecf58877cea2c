/*
 * Bulk sync item for a tag that carries the tag's local database id as local_id. BULK_CREATOR
 * turns a database model into an item after validation, and Parcelable support writes the label
 * followed by the id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class TagBulkLocal extends Tag implements Parcelable {
    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    public TagBulkLocal(String label, Long id, String updatedAt) {
        super(label, updatedAt);
        mId = id;
    }

    /**
     * writeLong unboxes mId, so the id must be non-null when parceling; the Parcel constructor
     * reads it back after the label in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TagBulkLocal> CREATOR = new Parcelable.Creator<TagBulkLocal>() {
        @Override
        public TagBulkLocal createFromParcel(Parcel source) {
            return new TagBulkLocal(source);
        }

        @Override
        public TagBulkLocal[] newArray(int size) {
            return new TagBulkLocal[size];
        }
    };

    public TagBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    /**
     * Runs ModelValidator on the model, then builds the item from its title, database id and
     * updated time; the result is typed as Tag.
     */
    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<Tag, TagDBModel>() {
        @Override
        public Tag createItem(TagDBModel model) {
            ModelValidator.validate(model);
            return new TagBulkLocal(model.getTitle(), model.getIdInDatabase(), model.getUpdatedAtTime());
        }
    };
}
