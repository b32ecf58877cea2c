/*
 * Builds rule bulk items that identify a record by its server id, sent under the JSON key id.
 * BULK_CREATOR checks each RuleDBModel and copies the same rule values as the local variant, but
 * takes getIdOnServer for the id. Parcelling appends that id after every field the parent classes
 * write.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class RuleBulkRemote extends RuleBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {
                @Override
                public RuleBulk createItem(RuleDBModel rule) {
                    ModelValidator.validate(rule);
                    // Two different ids go in here. The host id becomes the host reference through
                    // RuleBulk, while the rule's own server id fills mId.
                    return new RuleBulkRemote(rule.getType(), rule.getBoundAddress(), rule.getLocalPort(), rule.getRemotePort(), rule.getHost(), rule.getHostId(), rule.getIdOnServer(), rule.getUpdatedAtTime(), rule.getLabel());
                }
            };

    /**
     * Uses the key id where the local variant uses local_id, and this is how the two item kinds
     * differ in JSON.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public RuleBulkRemote(String type, String hostname, Integer localPort, Integer remotePort, String boundAdress, Long serverId, Long id, String updatedAt, String label) {
        super(type, hostname, localPort, remotePort, boundAdress, serverId, updatedAt, label);
        this.mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mId);
    }

    public RuleBulkRemote(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    public static final Creator<RuleBulkRemote> CREATOR = new Creator<RuleBulkRemote>() {
        @Override
        public RuleBulkRemote createFromParcel(Parcel in) {
            return new RuleBulkRemote(in);
        }

        @Override
        public RuleBulkRemote[] newArray(int size) {
            return new RuleBulkRemote[size];
        }
    };
}
