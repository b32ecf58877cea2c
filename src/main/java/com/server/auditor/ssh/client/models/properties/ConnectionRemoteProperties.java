/*
 * Adds port, login identity and cursor blink to the shared terminal settings, and makes each
 * subclass give a default port to fall back on. Copy, parcel and merge steps run the base class's
 * part first and then these fields. So the parcel order is base fields, port, identity, cursor
 * blink.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;

/**
 * Properties of a connection to another machine: the port and the identity to log in with.
 */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {

    protected Integer mPort;
    protected Identity mIdentity;
    protected Boolean mIsCursorBlink;

    protected ConnectionRemoteProperties() {
    }

    protected ConnectionRemoteProperties(ConnectionRemoteProperties properties) {
        super(properties);
        mPort = properties.mPort;
        // The identity is copied, so changing the copy's login does not reach the source.
        mIdentity = properties.mIdentity == null ? null : new Identity(properties.mIdentity);
        mIsCursorBlink = properties.mIsCursorBlink;
    }

    protected ConnectionRemoteProperties(Parcel in) {
        super(in);
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mIdentity = Identity.readFromParcel(in);
        mIsCursorBlink = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    protected void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mPort);
        Identity.writeToParcel(dest, mIdentity);
        dest.writeValue(mIsCursorBlink);
    }

    @Override
    protected void mergeFrom(ConnectionProperties parent) {
        super.mergeFrom(parent);
        // A parent without remote properties, such as LocalProperties, adds only the shared
        // settings.
        if (parent instanceof ConnectionRemoteProperties) {
            ConnectionRemoteProperties remote = (ConnectionRemoteProperties) parent;
            if (mPort == null) mPort = remote.mPort;
            if (mIsCursorBlink == null) mIsCursorBlink = remote.mIsCursorBlink;
            // A missing identity takes a copy of the parent's. A visible identity is kept whole.
            // One that is not visible keeps what it has and takes only the username, password or
            // key it lacks. For example, a hidden identity with only a username gains the parent's
            // password and key.
            if (remote.mIdentity != null) {
                if (mIdentity == null) {
                    mIdentity = new Identity(remote.mIdentity);
                } else if (!mIdentity.isVisible()) {
                    if (mIdentity.getUsername() == null) mIdentity.setUsername(remote.mIdentity.getUsername());
                    if (mIdentity.getPassword() == null) mIdentity.setPassword(remote.mIdentity.getPassword());
                    if (mIdentity.getSshKey() == null) mIdentity.setSshKey(remote.mIdentity.getSshKey());
                }
            }
        }
    }

    protected abstract int getDefaultPort();

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public int getPortOrDefaultValue() {
        // Null, zero and negative ports all fall back to the default. An SshProperties with port 0
        // reports 22; one with 2222 reports 2222.
        return mPort == null || mPort <= 0 ? getDefaultPort() : mPort;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public String getUser() {
        return mIdentity == null ? null : mIdentity.getUsername();
    }

    public String getPassword() {
        return mIdentity == null ? null : mIdentity.getPassword();
    }

    public void setPassword(String password) {
        if (mIdentity == null) {
            // Creates an empty identity first, so setting a password never needs one to exist.
            mIdentity = new Identity();
        }
        mIdentity.setPassword(password);
    }

    public SshKeyDBModel getSshKey() {
        return mIdentity == null ? null : mIdentity.getSshKey();
    }

    public Boolean isCursorBlink() {
        return mIsCursorBlink;
    }

    public void setCursorBlink(Boolean cursorBlink) {
        mIsCursorBlink = cursorBlink;
    }

    /** The proxy to connect through; only SSH connections have one. */
    public com.server.auditor.ssh.client.models.proxy.Proxy getProxy() {
        return null;
    }

    /** The local folder of the connection; remote connections have none. */
    public String getLocalPath() {
        return null;
    }
}
