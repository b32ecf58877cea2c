/*
 * Holds the type, hostname and port of a proxy for the sync models, which Gson maps to the "type",
 * "hostname" and "port" JSON keys. An instance is built from raw values, from a database row, or
 * from a Parcel. Each subclass calls super.writeToParcel first and then appends its own fields,
 * and its Parcel constructor calls super(in) first, so the three base fields always lead the
 * parcel in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public abstract class Proxy implements Parcelable {

    @SerializedName(value = "type")
    @Expose
    public String mType;

    @SerializedName(value = "hostname")
    @Expose
    @EncryptedField
    public String mHostname;

    @SerializedName(value = "port")
    @Expose
    public Integer mPort;

    public Proxy(String type, String hostname, int port) {
        super();
        // Lowercases the type, so for example "HTTP" is stored as "http", and a null type throws
        // here. The database and Parcel constructors, and setType, store the type as given.
        mType = type.toLowerCase();
        mHostname = hostname;
        mPort = port;
    }

    public Proxy(ProxyDBModel proxyDBModelItem) {
        super();
        mType = proxyDBModelItem.getType();
        mHostname = proxyDBModelItem.getHost();
        mPort = proxyDBModelItem.getPort();
    }

    public Proxy(Parcel in) {
        // Reads in the exact order writeToParcel writes: type, hostname, then port. Subclass
        // constructors read their extra fields only after this returns.
        mType = in.readString();
        mHostname = in.readString();
        mPort = in.readInt();
    }

    public String getHostname() {
        return mHostname;
    }

    public int getPort() {
        return mPort;
    }

    public String getType() {
        return mType;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mHostname);
        dest.writeInt(mPort);
    }

    // This class is abstract, so parcels are restored as the concrete app-level proxy model.
    public static final Parcelable.Creator<com.server.auditor.ssh.client.models.proxy.Proxy> CREATOR = new Parcelable.Creator<com.server.auditor.ssh.client.models.proxy.Proxy>() {
        @Override
        public com.server.auditor.ssh.client.models.proxy.Proxy createFromParcel(Parcel in) { return com.server.auditor.ssh.client.models.proxy.Proxy.CREATOR.createFromParcel(in); }
        @Override
        public com.server.auditor.ssh.client.models.proxy.Proxy[] newArray(int size) { return new com.server.auditor.ssh.client.models.proxy.Proxy[size]; }
    };
}
