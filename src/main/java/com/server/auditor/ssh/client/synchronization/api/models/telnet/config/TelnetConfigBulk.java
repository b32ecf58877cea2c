/*
 * Telnet config payload for bulk sync that adds an identity reference and an update time to the
 * shared telnet settings. The constructor resolves the identity id into either a server id or a
 * set-entry string and records which kind it got. It drops the reference entirely when identity
 * syncing is off. The recorded kind travels through the parcel so that the reader picks the
 * matching class loader.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class TelnetConfigBulk extends TelnetConfigWithoutForeign implements Parcelable {

    @Expose
    @SerializedName(value = "identity")
    private Object mIdentityId;

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    /**
     * Being transient keeps Gson from serializing this flag. It is true only when the identity
     * reference resolved to a String.
     */
    private transient boolean mLocalIdentityId = false;

    public TelnetConfigBulk(String colorScheme,
                              Integer port,
                              Integer fontSize,
                              Boolean isCursorBlink,
                              String charset,
                              Long identityId,
                              String updatedAt
                              ) {
        // The parent takes charset before cursor blink, which is the reverse of this constructor's
        // parameter order.
        super(colorScheme, port, fontSize, charset, isCursorBlink);
        mIdentityId = identityId;
        mUpdatedAt = updatedAt;

        if (identityId!=null) {
            DbAdapterAbstract identityAdapter = AdapterRegistry.getInstance().getIdentityDbAdapter();
            // an identity the server doesn't have yet is referred to as a set entry instead
            mIdentityId = BulkApiAdapter.reference(identityAdapter, identityId, "identity_set");
            mLocalIdentityId = mIdentityId instanceof String;
        }

        // Checked after the identity is resolved, and the flag is left as set above, so it can be
        // true while the reference sent is null.
        if (!SyncServiceHelper.isIdentitySynced()) {
            // identities are not synced, so no identity is sent
            mIdentityId = null;
        }
    }

    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written before the value because the parcel constructor needs it to choose
        // between the String and Long class loaders when reading the value back.
        boolean boolArr[] = new boolean[] {mLocalIdentityId};
        dest.writeBooleanArray(boolArr);
        dest.writeValue(mIdentityId);
    }

    public TelnetConfigBulk(Parcel in) {
        super(in);
        boolean []boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        mLocalIdentityId = boolArray[0];

        if (mLocalIdentityId) {
            mIdentityId = in.readValue(String.class.getClassLoader());
        } else {
            mIdentityId = in.readValue(Long.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<TelnetConfigBulk> CREATOR =
            new Parcelable.Creator<TelnetConfigBulk>() {

        public TelnetConfigBulk createFromParcel(Parcel in) {
            return new TelnetConfigBulk(in);
        }

        public TelnetConfigBulk[] newArray(int size) {
            return new TelnetConfigBulk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
