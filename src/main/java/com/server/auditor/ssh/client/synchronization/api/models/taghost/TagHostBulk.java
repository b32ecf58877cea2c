package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Sync payload that links one tag to one host. Each reference is a server id when that row is
 * known locally by remote id, otherwise a "tag_set/<id>" or "host_set/<id>" string.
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
     * entry. For example, tagHostId 42 with no host row stored under remote id 42 is sent as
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

        // no item with this server id, refer to it as a set entry instead
        HostDBModel hostDBModel = (HostDBModel) hostAdapter.getItemByRemoteId(tagHostId);
        if (hostDBModel == null) {
            mHostId = String.format("%s/%s", "host_set", mHostId);
        }

        TagDBModel tagDBModel = (TagDBModel) tagAdapter.getItemByRemoteId(tagId);
        if (tagDBModel == null) {
            mTagId = String.format("%s/%s", "tag_set", mTagId);
        }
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
