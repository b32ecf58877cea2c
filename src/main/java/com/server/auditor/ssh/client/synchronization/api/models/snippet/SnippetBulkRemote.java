/*
 * Bulk snippet payload that identifies the row by its server id, sent under the JSON key "id".
 * BULK_CREATOR builds it from a SnippetDBModel for BulkApiAdapter, and parceling appends the id
 * after the SnippetBulk fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SnippetBulkRemote extends SnippetBulk implements Parcelable {

    /**
     * Server-side id of the snippet, taken from the DB model's getIdOnServer.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SnippetBulkRemote(String label, String expression, Boolean autoClose, Long id,
                             String updatedAt) {
        super(label, expression, autoClose, updatedAt);
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay last to match the Parcel constructor, which reads the id after label, script,
        // flag and timestamp.
        dest.writeLong(this.mId);
    }

    public SnippetBulkRemote(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SnippetBulkRemote> CREATOR =
            new Creator<SnippetBulkRemote>() {
        @Override
        public SnippetBulkRemote createFromParcel(Parcel source) {
            return new SnippetBulkRemote(source);
        }

        @Override
        public SnippetBulkRemote[] newArray(int size) {
            return new SnippetBulkRemote[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {

        @Override
        public SnippetBulk createItem(SnippetDBModel model) {
            // A null model fails fast with NullPointerException from Validate, before any getter
            // runs.
            Validate.notNull(model);

            // Example: a row titled "ls" with server id 7 becomes label "ls", its script from
            // getExpression, and id 7.
            return new SnippetBulkRemote(model.getTitle(), model.getExpression(),
                    model.getCloseAfterRunDefault(), model.getIdOnServer(), model.getUpdatedAtTime());
        }
    };
}
