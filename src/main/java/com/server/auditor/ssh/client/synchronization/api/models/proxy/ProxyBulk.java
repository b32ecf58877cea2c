/*
 * Extends the base proxy with an update time and a link to an identity for bulk sync payloads,
 * sent under "updated_at" and "identity". The identity field is typed Object because it can hold a
 * Long server id, a String reference or null, and a transient flag records which kind it holds.
 * The parcel holds the base fields, then a one-element boolean array with that flag, then the
 * identity value, then the update time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class ProxyBulk extends Proxy implements Parcelable {
    /**
     * Transient, so Gson never serializes it; it travels only inside the parcel.
     */
    private transient boolean mLocalIdentityId = false;

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    @Expose
    @SerializedName(value = "identity")
    private Object mIdentityId;

    /**
     * The identity (a local id) is sent either as its numeric server id or, while the server
     * doesn't have it, as a "identity_set/<id>" reference string, e.g. 42 becomes "identity_set/42".
     */
    public ProxyBulk(String type, String hostname, int port, Long identityId, String updatedAt) {
        super(type, hostname, port);
        mIdentityId = identityId;
        mUpdatedAt = updatedAt;
        if (identityId != null) {
            mIdentityId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getIdentityDbAdapter(), identityId, "identity_set");
            // Records whether mIdentityId holds a String, so the parcel reader picks the
            // matching class loader.
            mLocalIdentityId = mIdentityId instanceof String;
        }
        // Checked after the reference lookup, so when identities are not synced the payload
        // carries a null identity whatever identityId was passed.
        if(!SyncServiceHelper.isIdentitySynced()) {
            mIdentityId = null;
        }
    }

    public void setIdentityId(Object identityId) {
        this.mIdentityId = identityId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as a one-element array, and the Parcel constructor reads it into a
        // one-element buffer. It must come before the identity value because it chooses the class
        // loader used to read that value back.
        dest.writeBooleanArray(new boolean[]{mLocalIdentityId});
        dest.writeValue(mIdentityId);
        dest.writeString(mUpdatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ProxyBulk(Parcel in) {
        super(in);
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        mLocalIdentityId = booleans[0];
        if (mLocalIdentityId) {
            mIdentityId = in.readValue(String.class.getClassLoader());
        } else {
            mIdentityId = in.readValue(Long.class.getClassLoader());
        }
        mUpdatedAt = in.readString();
    }

    public static final Parcelable.Creator<ProxyBulk> CREATOR = new Parcelable.Creator<ProxyBulk>() {
        @Override
        public ProxyBulk createFromParcel(Parcel in) {
            return new ProxyBulk(in);
        }

        @Override
        public ProxyBulk[] newArray(int size) {
            return new ProxyBulk[size];
        }
    };
}
