/*
 * Bulk payload that links one snippet to one host, with an updated time. The constructor gets the
 * host and snippet DB adapters from AdapterRegistry and stores what BulkApiAdapter.reference
 * returns for each id, so AdapterRegistry must be ready before it runs. Subclasses append their id
 * after the base parcel data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetHostBulk implements Parcelable {

    /**
     * Typed as Object so it can hold either a Long id or whatever BulkApiAdapter.reference
     * returns.
     */
    @Expose
    @SerializedName(value = "snippet")
    private Object mSnippetId;

    @Expose
    @SerializedName(value = "host")
    private Object mHostId;

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    public SnippetHostBulk() {}

    public SnippetHostBulk(Long snippetId, Long hostId, String updatedAt) {
        this.mSnippetId = snippetId;
        this.mHostId = hostId;
        this.mUpdatedAt = updatedAt;

        // Both adapters come from the AdapterRegistry singleton. The ids assigned just above are
        // then replaced by references.
        DbAdapterAbstract hostsAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
        DbAdapterAbstract snippetAdapter = AdapterRegistry.getInstance().getSnippetDbAdapter();

        // Rows not on the server yet are sent as "<set>/<id>" references
        // Example: local host id 42 not on the server yet becomes "host_set/42".
        this.mHostId = BulkApiAdapter.reference(hostsAdapter, hostId, "host_set");
        this.mSnippetId = BulkApiAdapter.reference(snippetAdapter, snippetId, "snippet_set");
    }

    public SnippetHostBulk(Parcel in) {
        // Consumes the two-element array that writeToParcel writes, so a subclass reads its id
        // next in the parcel.
        in.readBooleanArray(new boolean[2]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[2]);
    }

    public static final Creator<SnippetHostBulk> CREATOR = new Creator<SnippetHostBulk>() {

        @Override
        public SnippetHostBulk createFromParcel(Parcel source) {
            return new SnippetHostBulk(source);
        }

        @Override
        public SnippetHostBulk[] newArray(int size) {
            return new SnippetHostBulk[size];
        }
    };
}
