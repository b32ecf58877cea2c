/*
 * Declares what every openable connection offers: ids and alias, the connection type with its
 * per-type properties, terminal look, creation time, a URI and SFTP settings, and copying. It is
 * Parcelable so a whole connection can pass between Android components. In the implementations
 * here, the parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.server.auditor.ssh.client.models.connections;

import android.os.Parcelable;

import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;

/**
 * Something the app can open a session to: a stored host, a running session's connection or a
 * history entry. It has a type (ssh, telnet, local) and the properties of that type.
 */
public interface Connection extends Parcelable {

    long getId();

    /**
     * The id of the stored host this connection belongs to, or null.
     */
    Long getHostId();

    String getAlias();

    void setAlias(String alias);

    String getHost();

    ConnectionType getType();

    void setType(ConnectionType type);

    HostType getHostType();

    OsIconProvider.OsModelType getOsModelType();

    SshProperties getSshProperties();

    SshProperties getSafeSshProperties();

    SshProperties getOrCreateSshPropertiesIfNotExist();

    TelnetProperties getTelnetProperties();

    TelnetProperties getSafeTelnetProperties();

    LocalProperties getLocalProperties();

    /**
     * Takes the type and its properties together, so both are set in one step.
     */
    void setConfig(ConnectionType type, ConnectionProperties properties);

    String getColorScheme();

    void setColorScheme(String colorScheme);

    Integer getFontSize();

    Boolean getBackspaceType();

    URI getUri();

    String getCreatedAt();

    /**
     * The implementations here return a new object made by their own copy constructor.
     */
    Connection cloneConnection();

    String getSftpCommand();

    void setSftpCommand(String sftpCommand);

    boolean isSftpEdit();

    void setSftpEdit(boolean sftpEdit);

    boolean isQuickSftpEdit();

    void setQuickSftpEdit(boolean quickSftpEdit);
}
