/*
 * Bulk proxy payload that carries the server-side id under the "id" JSON key. Otherwise it matches
 * the local variant: the same ProxyBulk fields, the same identity handling, and the same parcel
 * layout with the id appended as a long at the end. Its BULK_CREATOR maps a database row to this
 * model using the row's server id and returns it as a ProxyBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class ProxyBulkRemote extends ProxyBulk implements Parcelable {
    @Expose
    @SerializedName("id")
    private Long mId;

    /**
     * Reads the ProxyBulk fields first and the id last, mirroring writeToParcel below, which
     * appends the id after super's data.
     */
    public ProxyBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    public ProxyBulkRemote(String type, String hostname, int port, Long identityId, Long id, String updatedAt) {
        super(type, hostname, port, identityId, updatedAt);
        mId = id;
    }

    public static final Creator<ProxyBulkRemote> CREATOR = new Creator<ProxyBulkRemote>() {
        @Override
        public ProxyBulkRemote createFromParcel(Parcel in) {
            return new ProxyBulkRemote(in);
        }

        @Override
        public ProxyBulkRemote[] newArray(int size) {
            return new ProxyBulkRemote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }

    public static final BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel>() {
                @Override
                public ProxyBulk createItem(ProxyDBModel proxy) {
                    return new ProxyBulkRemote(proxy.getType(), proxy.getHost(),
                            proxy.getPort(), proxy.getIdentityId(), proxy.getIdOnServer(),
                            proxy.getUpdatedAtTime());
                }
            };
}
