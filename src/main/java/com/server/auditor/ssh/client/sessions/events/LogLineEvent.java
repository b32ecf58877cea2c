/*
 * Immutable event carrying one log line, exposed through getLine.
 */
package com.server.auditor.ssh.client.sessions.events;

/**
 * One line of a session's connection log, posted while the log is shown.
 */
public class LogLineEvent {
    private final String mLine;

    public LogLineEvent(String line) {
        mLine = line;
    }

    public String getLine() {
        return mLine;
    }
}
