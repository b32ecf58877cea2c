/*
 * Bulk proxy payload for an item identified by its local database id, which is sent as "local_id".
 * BULK_CREATOR builds one from a database row and returns it as the ProxyBulk type that
 * BulkApiAdapter works with. In the parcel the id is appended as a long after everything ProxyBulk
 * writes, and the Parcel constructor reads it last, after super(in).
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class ProxyBulkLocal extends ProxyBulk implements Parcelable {
    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    public ProxyBulkLocal(String type, String hostname, int port, Long identityId, Long id, String updatedAt) {
        super(type, hostname, port, identityId, updatedAt);
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    public ProxyBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    public static final Parcelable.Creator<ProxyBulkLocal> CREATOR = new Parcelable.Creator<ProxyBulkLocal>() {
        @Override
        public ProxyBulkLocal createFromParcel(Parcel in) {
            return new ProxyBulkLocal(in);
        }

        @Override
        public ProxyBulkLocal[] newArray(int size) {
            return new ProxyBulkLocal[size];
        }
    };

    public static final BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel>() {
                @Override
                public ProxyBulk createItem(ProxyDBModel proxy) {
                    // Passes getIdInDatabase, where the remote variant passes getIdOnServer. The
                    // identity lookup and the unsynced-identity check both run inside the
                    // ProxyBulk constructor.
                    return new ProxyBulkLocal(proxy.getType(), proxy.getHost(),
                            proxy.getPort(), proxy.getIdentityId(), proxy.getIdInDatabase(),
                            proxy.getUpdatedAtTime());
                }
            };
}
