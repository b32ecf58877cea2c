/*
 * Builds connection-history rows from three sources: a live connection, a cursor row, or an entry
 * of the server's history API. The live-connection constructor stamps the current UTC time as text
 * and takes port and user from the telnet or ssh properties depending on the connection type.
 * toContentValues writes every field, so fields a constructor leaves unset are stored as nulls.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A connection made, for the history: what was connected to (title, host, port, user, type, the host row, its OS) and when.
 */
public class LastConnectionDbModel extends SyncableModel {

    public static final Creator<LastConnectionDbModel> CREATOR = new ModelCreator<>(LastConnectionDbModel.class, LastConnectionDbModel::new);

    private String mTitle;
    private String mHost;
    private Integer mPort;
    private String mUserName;
    private String mType;
    private Long mHostId;
    private String mOsName;
    /**
     * Text in "yyyy-MM-dd HH:mm:ss" form, UTC, when built from a live connection; the other
     * constructors keep whatever the source held.
     */
    private String mCreatedAt;
    /**
     * Neither the live-connection nor the history-API constructor sets the command or device id;
     * they are filled from a cursor or by the setters.
     */
    private String mCommand;
    private Long mDeviceId;

    /**
     * The record of a session just opened, stamped with the current time.
     */
    public LastConnectionDbModel(ActiveConnection connection) {
        mTitle = connection.getAlias();
        mHost = connection.getHost();
        mType = connection.getType().name();
        mHostId = connection.getHostId();
        mOsName = connection.getOsModelType().name();
        // Locale.US keeps the digits and separators fixed whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formats in UTC rather than the device time zone, so records made in different zones
        // compare by the same clock.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCreatedAt = format.format(new Date());
        // Telnet connections read the telnet properties; every other type falls back to the ssh
        // properties.
        ConnectionRemoteProperties properties = connection.getType() == ConnectionType.telnet
                ? connection.getTelnetProperties() : connection.getSshProperties();
        // With no properties, port and user stay null and are stored as nulls.
        if (properties != null) {
            mPort = properties.getPort();
            mUserName = properties.getUser();
        }
        mStatus = 1;
    }

    public LastConnectionDbModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mHost = getString(cursor, Column.HOST);
        // Port is read as a nullable Integer, so a row with no port keeps null rather than 0.
        mPort = getIntOrNull(cursor, Column.PORT);
        mUserName = getString(cursor, Column.USERNAME);
        mType = getString(cursor, Column.TYPE);
        mHostId = getLongOrNull(cursor, Column.HOST_ID);
        mOsName = getString(cursor, Column.OS_NAME);
        mCreatedAt = getString(cursor, Column.CREATED_AT);
        mCommand = getString(cursor, Column.COMMAND);
        mDeviceId = getLongOrNull(cursor, Column.DEVICE_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.HOST, mHost);
        values.put(Column.PORT, mPort);
        values.put(Column.USERNAME, mUserName);
        values.put(Column.TYPE, mType);
        values.put(Column.HOST_ID, mHostId);
        values.put(Column.OS_NAME, mOsName);
        values.put(Column.CREATED_AT, mCreatedAt);
        values.put(Column.COMMAND, mCommand);
        values.put(Column.DEVICE_ID, mDeviceId);
        return values;
    }

    /**
     * The database id from the base model, under the name the history callers use.
     */
    public long getId() {
        return mIdInDatabase;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Long getHostId() {
        return mHostId;
    }

    public void setHostId(Long hostId) {
        mHostId = hostId;
    }

    public String getOsName() {
        return mOsName;
    }

    public void setOsName(String osName) {
        mOsName = osName;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public Long getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(Long deviceId) {
        mDeviceId = deviceId;
    }

    /** An entry of the server's connection history: the fields the history entry carries. */
    public LastConnectionDbModel(com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel model) {
        // Host id, command, device id and the status field are not taken from the history entry
        // and keep their defaults.
        mTitle = model.getTitle();
        mHost = model.getHost();
        mPort = model.getPort();
        mUserName = model.getUserName();
        mType = model.getType();
        mOsName = model.getOsName();
        mCreatedAt = model.getCreatedAt();
    }
}
