package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The connection of an open session, copied from the host it was opened for. Its id is the
 * session's id.
 */
public class ActiveConnection extends BaseConnection {

    public static final Creator<ActiveConnection> CREATOR = new ActiveConnectionCreator();

    private int mConnectionStatus;

    public ActiveConnection(String host) {
        mHost = host;
    }

    public ActiveConnection(Connection connection) {
        super(connection);
        if (connection.getHostId() != null) {
            mHostId = connection.getHostId();
        }
    }

    protected ActiveConnection(Parcel in) {
        super(in);
        mConnectionStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mConnectionStatus);
    }

    @Override
    public Connection cloneConnection() {
        return new ActiveConnection(this);
    }

    public void setHostId(Long hostId) {
        mHostId = hostId;
    }

    public int getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        mConnectionStatus = connectionStatus;
    }
}
