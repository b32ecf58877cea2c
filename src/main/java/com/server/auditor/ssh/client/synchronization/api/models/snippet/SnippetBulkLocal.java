/*
 * Bulk snippet payload that identifies the row by its local database id, sent as "local_id".
 * BULK_CREATOR turns a SnippetDBModel into this form for BulkApiAdapter, copying title, script,
 * flag, local id and updated time. Parceling appends the id after the SnippetBulk fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class SnippetBulkLocal extends SnippetBulk implements Parcelable {

    /**
     * Local database id; the remote variant sends the server id under "id" instead.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SnippetBulkLocal(String label, String expression, Boolean autoClose, Long id,
                            String updatedAt) {
        super(label, expression, autoClose, updatedAt);
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The id comes last, after the base fields and timestamp, so the Parcel constructor reads
        // it last too.
        dest.writeLong(this.mId);
    }

    public SnippetBulkLocal(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SnippetBulkLocal> CREATOR =
            new Creator<SnippetBulkLocal>() {

        @Override
        public SnippetBulkLocal createFromParcel(Parcel source) {
            return new SnippetBulkLocal(source);
        }

        @Override
        public SnippetBulkLocal[] newArray(int size) {
            return new SnippetBulkLocal[size];
        }
    };

    /**
     * Declared with the same generic types as SnippetBulkRemote.BULK_CREATOR. Only the id source
     * differs: getIdInDatabase here, getIdOnServer there.
     */
    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {

        @Override
        public SnippetBulk createItem(SnippetDBModel model) {
            return new SnippetBulkLocal(model.getTitle(), model.getExpression(),
                    model.getCloseAfterRunDefault(), model.getIdInDatabase(), model.getUpdatedAtTime());
        }
    };
}
