/*
 * Turns a stored connection-history row into a connection object that can be opened again. It
 * carries over the row's title, host, OS, creation time, type, port and user name. The copy
 * constructor backs cloneConnection. The parcel constructor and writeToParcel pass the base fields
 * first and the remote id last, so both must keep that order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.crypto.StringEncryptor;
import com.server.auditor.ssh.client.crypto.interfaces.TextCipher;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A history entry as a connection: connect again to what was connected to. Its id is the history
 * row's local id, its remote id the row's id on the server (null when it has none).
 */
public class UsedHost extends BaseConnection {

    public static final Creator<UsedHost> CREATOR = new UsedHostCreator();

    static TextCipher sCryptor = new StringEncryptor();

    private Long mRemoteId;

    /**
     * Only the user name reaches the identity; password and key stay null. A server id of 0 or
     * below gives a null remote id. A null type means ssh, and a type name that matches no
     * constant makes valueOf throw. For local or any other type, no properties object is made.
     */
    public UsedHost(LastConnectionDbModel model) {
        mId = model.getIdInDatabase();
        mRemoteId = model.getIdOnServer() > 0 ? model.getIdOnServer() : null;
        mHostId = model.getHostId();
        mAlias = model.getTitle();
        mHost = model.getHost();
        mOsModelType = OsIconProvider.getOsModelType(model.getOsName());
        mCreatedAt = model.getCreatedAt();
        mType = model.getType() == null ? ConnectionType.ssh : ConnectionType.valueOf(model.getType());
        Identity identity = new Identity(model.getUserName(), null, null, false);
        if (mType == ConnectionType.telnet) {
            mTelnetProperties = new TelnetProperties();
            mTelnetProperties.setPort(model.getPort());
            mTelnetProperties.setIdentity(identity);
        } else if (mType == ConnectionType.ssh) {
            mSshProperties = new SshProperties();
            mSshProperties.setPort(model.getPort());
            mSshProperties.setIdentity(identity);
        }
    }

    private UsedHost(UsedHost usedHost) {
        super(usedHost);
        mRemoteId = usedHost.mRemoteId;
    }

    protected UsedHost(Parcel in) {
        super(in);
        mRemoteId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mRemoteId);
    }

    @Override
    public Connection cloneConnection() {
        return new UsedHost(this);
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    /**
     * Whether the entry was made for a stored host.
     */
    public boolean isHostHistory() {
        return mHostId != null;
    }
}
