/*
 * Copies one screen request into plain package-visible fields that the request screen and its view
 * manager read directly. The connection, receiver and session id come from the request's
 * SshOptions, while the text and the two flags come from the request itself. ChainHop is a
 * separate immutable holder for one hop's host, user name and key label.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.os.ResultReceiver;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * What the request screen shows for one request of a connection: the connection, the request's
 * text, and the receiver that takes the answers (the SshOptions' info receiver).
 */
class ConnectionDialogInfo {
    Connection connection;
    /** The hop of a jump-host chain being logged in to, or null for the connection itself. */
    ChainHop chainingHost;
    String message;
    boolean isShowLogs;
    boolean isTerminalSession;
    ResultReceiver resultReceiver;
    int sessionId;

    /**
     * Reads every value once, at the moment the screen shows the request, and from() never sets
     * chainingHost, so it stays null here. The resultReceiver is the same object as the options'
     * info receiver, so answers sent through it reach that SshOptions.
     */
    static ConnectionDialogInfo from(LibTorsanoInfoActivityController.InfoActivityRequest request) {
        ConnectionDialogInfo info = new ConnectionDialogInfo();
        SshOptions options = request.getOptions();
        info.connection = options.getConnection();
        info.message = request.getData();
        info.isShowLogs = request.isShowLogs();
        info.isTerminalSession = request.isTerminalSession();
        info.resultReceiver = options.getInfoReceiver();
        info.sessionId = options.getSessionId();
        return info;
    }

    /**
     * Immutable: all three values are fixed in the constructor and only read afterwards.
     */
    static class ChainHop {
        private final String host;
        private final String username;
        private final String sshKeyLabel;

        ChainHop(String host, String username, String sshKeyLabel) {
            this.host = host;
            this.username = username;
            this.sshKeyLabel = sshKeyLabel;
        }

        String getHost() {
            return host;
        }

        String getUsername() {
            return username;
        }

        String getSshKeyLabel() {
            return sshKeyLabel;
        }
    }
}
