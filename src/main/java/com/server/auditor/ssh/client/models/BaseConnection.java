/*
 * Holds the fields every connection shares and derives from them the connection type, the
 * properties now in force and a URI. The type is kept in step with whichever property objects are
 * set, first in the constructor and again in setConfig. The colour and font reads follow the
 * properties that match the current type. Instances cross process bounds as a Parcel, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Subclasses
 * append their own fields after these.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The state every connection shares. The type follows the properties given: ssh properties make
 * an ssh connection unless telnet is chosen, local properties a local one.
 */
public abstract class BaseConnection implements Connection {

    /**
     * -1 marks a connection that has no stored row yet.
     */
    protected long mId = -1;
    protected Long mHostId;
    protected String mAlias;
    protected String mHost;
    /**
     * Starts as none so that writeToParcel's name() call has a value even before any properties
     * are set.
     */
    ConnectionType mType = ConnectionType.none;
    protected OsIconProvider.OsModelType mOsModelType = OsIconProvider.OsModelType.none;
    protected SshProperties mSshProperties;
    protected TelnetProperties mTelnetProperties;
    protected LocalProperties mLocalProperties;
    protected Boolean mBackspaceType;
    protected String mCreatedAt;
    protected String mSftpCommand;
    protected boolean mSftpEdit;
    protected boolean mQuickSftpEdit;

    protected BaseConnection() {
    }

    protected BaseConnection(String host, String alias, SshProperties ssh, TelnetProperties telnet,
                             LocalProperties local) {
        mHost = host;
        mAlias = alias;
        mSshProperties = ssh;
        mTelnetProperties = telnet;
        mLocalProperties = local;
        // Local wins over ssh and ssh over telnet, so passing both ssh and telnet gives ssh here.
        // Only setConfig yields both_ssh_telnet.
        mType = local != null ? ConnectionType.local
                : ssh != null ? ConnectionType.ssh
                : telnet != null ? ConnectionType.telnet : ConnectionType.none;
    }

    /**
     * Gives the copy its own property objects, so editing the copy's properties leaves the
     * source's untouched. The group-free fields are copied as they are.
     */
    protected BaseConnection(Connection connection) {
        mId = connection.getId();
        mHostId = connection.getHostId();
        mAlias = connection.getAlias();
        mHost = connection.getHost();
        mType = connection.getType();
        mOsModelType = connection.getOsModelType();
        mSshProperties = connection.getSshProperties() == null ? null
                : new SshProperties(connection.getSshProperties());
        mTelnetProperties = connection.getTelnetProperties() == null ? null
                : new TelnetProperties(connection.getTelnetProperties());
        mLocalProperties = connection.getLocalProperties() == null ? null
                : new LocalProperties(connection.getLocalProperties());
        mBackspaceType = connection.getBackspaceType();
        mCreatedAt = connection.getCreatedAt();
        mSftpCommand = connection.getSftpCommand();
        mSftpEdit = connection.isSftpEdit();
        mQuickSftpEdit = connection.isQuickSftpEdit();
    }

    /**
     * Reads in the order writeToParcel writes. valueOf throws IllegalArgumentException if the
     * stored enum name is unknown.
     */
    protected BaseConnection(Parcel in) {
        mId = in.readLong();
        // readValue is used rather than readLong so that a null host id survives the round trip.
        mHostId = (Long) in.readValue(Long.class.getClassLoader());
        mAlias = in.readString();
        mHost = in.readString();
        mType = ConnectionType.valueOf(in.readString());
        mOsModelType = OsIconProvider.OsModelType.valueOf(in.readString());
        mSshProperties = in.readParcelable(SshProperties.class.getClassLoader());
        mTelnetProperties = in.readParcelable(TelnetProperties.class.getClassLoader());
        mLocalProperties = in.readParcelable(LocalProperties.class.getClassLoader());
        mBackspaceType = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mCreatedAt = in.readString();
        mSftpCommand = in.readString();
        mSftpEdit = in.readByte() != 0;
        mQuickSftpEdit = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order, or an added field, must be mirrored in the Parcel constructor
        // and in every subclass that reads after super.
        dest.writeLong(mId);
        dest.writeValue(mHostId);
        dest.writeString(mAlias);
        dest.writeString(mHost);
        dest.writeString(mType.name());
        dest.writeString(mOsModelType.name());
        dest.writeParcelable(mSshProperties, flags);
        dest.writeParcelable(mTelnetProperties, flags);
        dest.writeParcelable(mLocalProperties, flags);
        dest.writeValue(mBackspaceType);
        dest.writeString(mCreatedAt);
        dest.writeString(mSftpCommand);
        dest.writeByte((byte) (mSftpEdit ? 1 : 0));
        dest.writeByte((byte) (mQuickSftpEdit ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public Long getHostId() {
        return mHostId;
    }

    @Override
    public String getAlias() {
        return mAlias;
    }

    @Override
    public void setAlias(String alias) {
        mAlias = alias;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public ConnectionType getType() {
        return mType;
    }

    @Override
    public void setType(ConnectionType type) {
        mType = type;
    }

    /**
     * Only a local type counts as local, so none and both_ssh_telnet report remote.
     */
    @Override
    public HostType getHostType() {
        return mType == ConnectionType.local ? HostType.local : HostType.remote;
    }

    @Override
    public OsIconProvider.OsModelType getOsModelType() {
        return mOsModelType;
    }

    public void setOsModelType(OsIconProvider.OsModelType osModelType) {
        // Null is turned into none so that the enum's name() in writeToParcel never meets a null.
        mOsModelType = osModelType == null ? OsIconProvider.OsModelType.none : osModelType;
    }

    @Override
    public SshProperties getSshProperties() {
        return mSshProperties;
    }

    /**
     * Never null: empty properties stand in for a connection that has none.
     */
    @Override
    public SshProperties getSafeSshProperties() {
        // The fresh object is not stored, so changes made to it are lost. Use
        // getOrCreateSshPropertiesIfNotExist to keep them.
        return mSshProperties == null ? new SshProperties() : mSshProperties;
    }

    @Override
    public SshProperties getOrCreateSshPropertiesIfNotExist() {
        if (mSshProperties == null) {
            mSshProperties = new SshProperties();
        }
        return mSshProperties;
    }

    @Override
    public TelnetProperties getTelnetProperties() {
        return mTelnetProperties;
    }

    @Override
    public TelnetProperties getSafeTelnetProperties() {
        // Returns a throwaway object when there are none, as getSafeSshProperties does.
        return mTelnetProperties == null ? new TelnetProperties() : mTelnetProperties;
    }

    @Override
    public LocalProperties getLocalProperties() {
        return mLocalProperties;
    }

    public void setLocalProperties(LocalProperties localProperties) {
        mLocalProperties = localProperties;
    }

    /**
     * Sets the properties of one type; a null clears them.
     */
    @Override
    public void setConfig(ConnectionType type, ConnectionProperties properties) {
        // The cast throws ClassCastException if the properties do not match the given type. Type
        // none changes no field but still recomputes mType.
        switch (type) {
            case ssh:
                mSshProperties = (SshProperties) properties;
                break;
            case telnet:
                mTelnetProperties = (TelnetProperties) properties;
                break;
            case local:
                mLocalProperties = (LocalProperties) properties;
                break;
            default:
                break;
        }
        // The type follows the configs now set; both ssh and telnet leave the choice to the user.
        mType = mLocalProperties != null ? ConnectionType.local
                : mSshProperties != null && mTelnetProperties != null ? ConnectionType.both_ssh_telnet
                : mSshProperties != null ? ConnectionType.ssh
                : mTelnetProperties != null ? ConnectionType.telnet : ConnectionType.none;
    }

    /**
     * Covers a single type only. both_ssh_telnet and none fall to default and give null, so colour
     * scheme and font size read null for them and setColorScheme does nothing.
     */
    protected ConnectionProperties getCurrentProperties() {
        switch (mType) {
            case ssh:
                return mSshProperties;
            case telnet:
                return mTelnetProperties;
            case local:
                return mLocalProperties;
            default:
                return null;
        }
    }

    @Override
    public String getColorScheme() {
        ConnectionProperties properties = getCurrentProperties();
        return properties == null ? null : properties.getColorScheme();
    }

    @Override
    public void setColorScheme(String colorScheme) {
        ConnectionProperties properties = getCurrentProperties();
        if (properties != null) {
            properties.setColorScheme(colorScheme);
        }
    }

    @Override
    public Integer getFontSize() {
        ConnectionProperties properties = getCurrentProperties();
        return properties == null ? null : properties.getFontSize();
    }

    @Override
    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    public void setBackspaceType(Boolean backspaceType) {
        mBackspaceType = backspaceType;
    }

    /**
     * scheme://user@host:port for ssh and telnet, local://host for a local shell; null when the
     * parts do not form a URI.
     */
    @Override
    public URI getUri() {
        // user stays null and port stays -1 for a local connection, so the URI gets no user part
        // and the URI constructor leaves the port out.
        String user = null;
        int port = -1;
        // both_ssh_telnet is treated as ssh for both the user and port and for the scheme.
        boolean ssh = mType == ConnectionType.ssh || mType == ConnectionType.both_ssh_telnet;
        if (ssh && mSshProperties != null) {
            user = mSshProperties.getUser();
            port = mSshProperties.getPortOrDefaultValue();
        } else if (mType == ConnectionType.telnet && mTelnetProperties != null) {
            user = mTelnetProperties.getUser();
            port = mTelnetProperties.getPortOrDefaultValue();
        }
        try {
            return new URI(mType == ConnectionType.none || ssh ? "ssh" : mType.name(),
                    TextUtils.isEmpty(user) ? null : user, mHost, port, null, null, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String getSftpCommand() {
        return mSftpCommand;
    }

    @Override
    public void setSftpCommand(String sftpCommand) {
        mSftpCommand = sftpCommand;
    }

    @Override
    public boolean isSftpEdit() {
        return mSftpEdit;
    }

    @Override
    public void setSftpEdit(boolean sftpEdit) {
        mSftpEdit = sftpEdit;
    }

    @Override
    public boolean isQuickSftpEdit() {
        return mQuickSftpEdit;
    }

    @Override
    public void setQuickSftpEdit(boolean quickSftpEdit) {
        mQuickSftpEdit = quickSftpEdit;
    }
}
