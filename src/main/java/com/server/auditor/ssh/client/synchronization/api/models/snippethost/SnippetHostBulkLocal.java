/*
 * Snippet-host link payload that carries the link row's local database id as "local_id".
 * BULK_CREATOR maps a SnippetHostDBModel to it and passes the snippet and host ids through the
 * SnippetHostBulk constructor, which turns them into references. The id is parceled after the base
 * data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SnippetHostBulkLocal extends SnippetHostBulk implements Parcelable {

    /**
     * Id of the link row itself, not of the snippet or host it joins.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SnippetHostBulkLocal(Long snippetId, Long hostId, Long id, String updatedAt) {
        super(snippetId, hostId, updatedAt);
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base array, so the Parcel constructor finds it when it reads after
        // super.
        dest.writeLong(this.mId);
    }

    public SnippetHostBulkLocal(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SnippetHostBulkLocal> CREATOR =
            new Parcelable.Creator<SnippetHostBulkLocal>() {

        @Override
        public SnippetHostBulkLocal createFromParcel(Parcel source) {
            return new SnippetHostBulkLocal(source);
        }

        @Override
        public SnippetHostBulkLocal[] newArray(int size) {
            return new SnippetHostBulkLocal[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>() {

        @Override
        public SnippetHostBulk createItem(SnippetHostDBModel model) {
            // A null model throws NullPointerException from Validate before any getter is called.
            Validate.notNull(model);

            // The snippet and host ids go into the base constructor, which looks up adapters, so
            // every call touches AdapterRegistry.
            return new SnippetHostBulkLocal(model.getSnippetId(), model.getHostId(),
                    model.getIdInDatabase(), model.getUpdatedAtTime());
        }
    };
}
