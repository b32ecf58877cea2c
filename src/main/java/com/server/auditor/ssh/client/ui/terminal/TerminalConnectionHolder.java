/*
 * Pairs a connection with its terminal session. The session is null from construction until
 * setSession is called, and the connection can be swapped later with setConnection. Neither setter
 * checks its argument, so null is accepted.
 */
package com.server.auditor.ssh.client.ui.terminal;

import com.server.auditor.ssh.client.models.ActiveConnection;

import terminal.session.TerminalSession;

/**
 * One open terminal: the connection it was opened for and, once created, its session.
 */
public class TerminalConnectionHolder {
    private ActiveConnection mConnection;
    private TerminalSession mSession;

    public TerminalConnectionHolder(ActiveConnection connection) {
        mConnection = connection;
    }

    public ActiveConnection getConnection() {
        return mConnection;
    }

    public void setConnection(ActiveConnection connection) {
        mConnection = connection;
    }

    public TerminalSession getSession() {
        return mSession;
    }

    public void setSession(TerminalSession session) {
        mSession = session;
    }
}
