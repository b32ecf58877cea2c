package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.history.ConnectionStatus;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The connection of an open session, copied from the host it was opened for. Its id is the
 * session's id.
 */
public class ActiveConnection extends BaseConnection {

    public static final Creator<ActiveConnection> CREATOR = new ActiveConnectionCreator();

    private ConnectionStatus mConnectionStatus = ConnectionStatus.connecting;
    private String mErrorMessage;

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
        mConnectionStatus = ConnectionStatus.valueOf(in.readString());
        mErrorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mConnectionStatus.name());
        dest.writeString(mErrorMessage);
    }

    @Override
    public Connection cloneConnection() {
        return new ActiveConnection(this);
    }

    public void setHostId(Long hostId) {
        mHostId = hostId;
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    /**
     * What the session logged when its connection failed.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    private java.util.List<String> mHistoryCommands;

    public java.util.List<String> getHistoryCommands() {
        return mHistoryCommands;
    }

    public void setHistoryCommands(java.util.List<String> historyCommands) {
        mHistoryCommands = historyCommands;
    }
}
