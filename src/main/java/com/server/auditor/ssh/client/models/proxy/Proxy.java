/*
 * Describes the proxy an ssh config goes through, and converts it to and from its stored row and a
 * Parcel. The type travels by enum name in both. The stored id travels in the parcel but not into
 * the row.
 */
package com.server.auditor.ssh.client.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.models.Identity;

/**
 * The proxy an ssh config connects through: type, host, port and the identity to log in with.
 */
public class Proxy implements Parcelable {

    public static final Creator<Proxy> CREATOR = new ProxyCreator();

    private ProxyType mType;
    private String mHost;
    /**
     * A primitive with no null; 0 is its default.
     */
    private int mPort;
    private Identity mIdentity;
    private Long mId;

    public Proxy(ProxyType type, String host, int port, Identity identity) {
        mType = type;
        mHost = host;
        mPort = port;
        mIdentity = identity;
    }

    public Proxy(ProxyDBModel model, Identity identity) {
        // A row with no type becomes socks; a name that matches no constant makes valueOf throw.
        this(model.getType() == null ? ProxyType.socks : ProxyType.valueOf(model.getType()),
                model.getHost(), model.getPort(), identity);
        mId = model.getIdInDatabase();
    }

    public Proxy(Proxy proxy) {
        // The identity is copied, so the copy can change its login without reaching the source.
        this(proxy.mType, proxy.mHost, proxy.mPort,
                proxy.mIdentity == null ? null : new Identity(proxy.mIdentity));
        mId = proxy.mId;
    }

    public Proxy(Parcel in) {
        String type = in.readString();
        // Unlike the row constructor, this leaves a null type as null.
        mType = type == null ? null : ProxyType.valueOf(type);
        mHost = in.readString();
        mPort = in.readInt();
        mIdentity = Identity.readFromParcel(in);
        mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the constant's name, which the parcel constructor turns back with valueOf.
        dest.writeString(mType == null ? null : mType.name());
        dest.writeString(mHost);
        dest.writeInt(mPort);
        Identity.writeToParcel(dest, mIdentity);
        dest.writeValue(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ProxyDBModel toDBModel(Long identityId) {
        // mId is not passed, so the row starts without this proxy's id.
        return new ProxyDBModel(mType == null ? null : mType.name(), mHost, mPort, identityId);
    }

    /**
     * The id of the stored proxy, or null for one not stored.
     */
    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public ProxyType getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }
}
