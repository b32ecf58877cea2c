/*
 * Builds rule bulk items that identify a record by its local database id, sent under the JSON key
 * local_id. BULK_CREATOR checks each RuleDBModel with ModelValidator. It then passes the model's
 * type, addresses, ports, host id, database id, update time and label to the constructor. The id
 * is appended to the Parcel after every parent field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class RuleBulkLocal extends RuleBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {
                @Override
                public RuleBulk createItem(RuleDBModel rule) {
                    ModelValidator.validate(rule);
                    // The model's host id fills the serverId slot, so RuleBulk turns it into a
                    // host reference. A null host id leaves that reference unset.
                    return new RuleBulkLocal(rule.getType(), rule.getBoundAddress(), rule.getLocalPort(), rule.getRemotePort(), rule.getHost(), rule.getHostId(), rule.getIdInDatabase(), rule.getUpdatedAtTime(), rule.getLabel());
                }
            };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public RuleBulkLocal(String type, String hostname, Integer localPort, Integer remotePort, String boundAdress, Long serverId, Long id, String updatedAt, String label) {
        super(type, hostname, localPort, remotePort, boundAdress, serverId, updatedAt, label);
        this.mId = id;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads this id back last, after the parent's boolean array.
        dest.writeLong(this.mId);
    }

    public RuleBulkLocal(Parcel in) {
        super(in);
        this.mId = in.readLong();
    }

    public static final Creator<RuleBulkLocal> CREATOR = new Creator<RuleBulkLocal>() {
        @Override
        public RuleBulkLocal createFromParcel(Parcel in) {
            return new RuleBulkLocal(in);
        }

        @Override
        public RuleBulkLocal[] newArray(int size) {
            return new RuleBulkLocal[size];
        }
    };
}
