/*
 * Extends the rule values of RuleWithoutForeign with a host reference, an update time and a label
 * for bulk sync items. The host reference is produced once, in the constructor, through
 * BulkApiAdapter.reference using the hosts database adapter from AdapterRegistry. The host field
 * is typed Object because it holds either a path string or a number. The local and remote
 * subclasses append their own id after this class's Parcel data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class RuleBulk extends RuleWithoutForeign implements Parcelable {
    @Expose
    @SerializedName("host")
    private Object mServerId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;
    @Expose
    @SerializedName("label")
    private String mLabel;

    public RuleBulk(String type, String hostname, Integer localPort, Integer remotePort, String boundAdress, Long serverId, String updatedAt, String label) {
        super(type, hostname, localPort, remotePort, boundAdress);
        // If serverId is null, no host reference is set. If that host is not on the server yet, the
        // id is sent as a path string. For example, id 42 becomes "host_set/42". Otherwise the
        // bare number is sent.
        if (serverId != null) {
            mServerId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getHostsDbAdapter(), serverId, "host_set");
        }
        this.mUpdatedAt = updatedAt;
        this.mLabel = label;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes a one-element boolean array after the parent's fields. The Parcel constructor
        // reads back a one-element array of the same size, which keeps both sides aligned for the
        // id that subclasses append next.
        dest.writeBooleanArray(new boolean[1]);
    }

    public RuleBulk(Parcel in) {
        super(in);
        boolean[] data = new boolean[1];
        in.readBooleanArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RuleBulk> CREATOR = new Creator<RuleBulk>() {
        @Override
        public RuleBulk createFromParcel(Parcel in) {
            return new RuleBulk(in);
        }

        @Override
        public RuleBulk[] newArray(int size) {
            return new RuleBulk[size];
        }
    };
}
