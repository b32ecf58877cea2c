/*
 * Snippet-host link payload that carries the link's server id under "id". BULK_CREATOR builds it
 * from a SnippetHostDBModel using getIdOnServer. That is the one difference from the local
 * variant, whose creator uses getIdInDatabase and the key "local_id".
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SnippetHostBulkRemote extends SnippetHostBulk implements Parcelable {
    /**
     * Server id of the link row, not of the snippet or host.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SnippetHostBulkRemote(Long snippetId, Long hostId, Long id, String updatedAt) {
        super(snippetId, hostId, updatedAt);
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow super.writeToParcel to match the read order in the Parcel constructor.
        dest.writeLong(this.mId);
    }

    public SnippetHostBulkRemote(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SnippetHostBulkRemote> CREATOR =
            new Parcelable.Creator<SnippetHostBulkRemote>() {
        @Override
        public SnippetHostBulkRemote createFromParcel(Parcel source) {
            return new SnippetHostBulkRemote(source);
        }

        @Override
        public SnippetHostBulkRemote[] newArray(int size) {
            return new SnippetHostBulkRemote[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>() {
        @Override
        public SnippetHostBulk createItem(SnippetHostDBModel model) {
            // Rejects a null model with NullPointerException before reading its fields.
            Validate.notNull(model);

            // Example: a model with snippet 5, host 9 and server id 30 yields id 30, and snippet 5
            // and host 9 pass through reference in the base constructor.
            return new SnippetHostBulkRemote(model.getSnippetId(), model.getHostId(),
                    model.getIdOnServer(), model.getUpdatedAtTime());
        }
    };
}
