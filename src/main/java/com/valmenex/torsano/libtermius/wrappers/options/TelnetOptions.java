/*
 * Answers TelnetClient's questions about host, port, login and pty, and relays the client's four
 * events to a single TelnetChannelCallback. The callback must be set before the client raises any
 * event, because the relaying methods call it without a null check. A null username or password
 * becomes an empty string at construction.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.TelnetClient;

/**
 * What TelnetClient.connect reads: the host, the login the client answers the prompts with (empty
 * when none), and the terminal type; its events go to the channel callback that the session sets.
 */
public class TelnetOptions implements TelnetClient.ITelnetOptions {
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;

    private final String username;
    private final String password;
    private final String host;
    private final int port;
    private final String terminalType;
    /**
     * Not final: it is set after construction, and setting it again sends later events to the new
     * callback.
     */
    private TelnetChannelCallback callback;

    public TelnetOptions(String username, String password, String host, int port, String terminalType) {
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
        // Host and terminal type are kept as given, null included.
        this.host = host;
        this.port = port;
        this.terminalType = terminalType;
    }

    public void setTelnetChannelCallback(TelnetChannelCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /** The session sends the real size with its first resize. */
    @Override
    public PtyOptions getPtyOptions() {
        // Builds a new PtyOptions on every call, always 80 columns by 24 rows with the stored
        // terminal type.
        return new PtyOptions(terminalType, COLUMNS, ROWS);
    }

    @Override
    public void onConnect() {
        callback.onConnect();
    }

    @Override
    public void onError(int type, int code, String message) {
        callback.onError(type, code, message);
    }

    @Override
    public void onData(byte[] data) {
        callback.onData(data);
    }

    @Override
    public void onDisconnect() {
        callback.onDisconnect();
    }
}
