/*
 * Proxy payload built directly from a database row plus a server id. It is serialized with "id"
 * and a constant "set_name" next to the base fields. It has no identity or update time, and its
 * parcel appends only the server id after the base fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyChangePasswordModel extends Proxy {
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Not parceled. Because the field initializer runs in every constructor, an unparceled copy
     * still holds the same literal.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "proxycommand_set";

    public ProxyChangePasswordModel(ProxyDBModel proxyDBModelItem, long id) {
        super(proxyDBModelItem);
        mIdOnServer = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mIdOnServer);
    }

    protected ProxyChangePasswordModel(Parcel in) {
        super(in);
        mIdOnServer = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProxyChangePasswordModel> CREATOR = new Creator<ProxyChangePasswordModel>() {
        public ProxyChangePasswordModel createFromParcel(Parcel in) {
            return new ProxyChangePasswordModel(in);
        }

        public ProxyChangePasswordModel[] newArray(int size) {
            return new ProxyChangePasswordModel[size];
        }
    };
}
