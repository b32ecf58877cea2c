package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Sync payload that links one tag to one host. Each reference is a server id when that row is
 * on the server, otherwise a "tag_set/<id>" or "host_set/<id>" string.
 */
public class TagHostBulk implements Parcelable {

    @Expose
    @SerializedName(value = "tag")
    private Object mTagId;

    @Expose
    @SerializedName(value = "host")
    private Object mHostId;

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    /**
     * The host and tag are looked up separately, so either reference, or both, can become a set
     * entry. For example, local host id 42 while that host is not on the server yet is sent as
     * "host_set/42".
     */
    public TagHostBulk(Long tagId, Long tagHostId, String tagHostDateTime) {
        mTagId = tagId;
        mHostId = tagHostId;
        mUpdatedAt = tagHostDateTime;

        // Both adapters come from the shared registry, so this constructor reads the local
        // database every time it runs.
        DbAdapterAbstract hostAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
        DbAdapterAbstract tagAdapter = AdapterRegistry.getInstance().getTagDbAdapter();

        // a row the server doesn't have yet is referred to as a set entry instead
        mHostId = BulkApiAdapter.reference(hostAdapter, tagHostId, "host_set");
        mTagId = BulkApiAdapter.reference(tagAdapter, tagId, "tag_set");
    }

    public TagHostBulk(){}

    public static final Parcelable.Creator<TagHostBulk> CREATOR = new Parcelable.Creator<TagHostBulk>() {
        public TagHostBulk createFromParcel(Parcel in) {
            return new TagHostBulk(in);
        }

        public TagHostBulk[] newArray(int size) {
            return new TagHostBulk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[2]);
    }

    /**
     * Reads a two-boolean array and keeps none of its values, so the ids and timestamp are not
     * restored from a parcel.
     */
    public TagHostBulk(Parcel in) {
        boolean ignored[] = new boolean[2];
        in.readBooleanArray(ignored);
    }
}
