/*
 * Plain holder pairing a session id with the exit code of a startup snippet.
 */
package com.server.auditor.ssh.client.sessions.data;

/**
 * The exit code a startup snippet reported in one session; -1 while it has not finished and
 * Integer.MIN_VALUE when the reported code could not be read.
 */
public class SnippetExecutionResult {
    /**
     * Stays 0 until setSessionId is called.
     */
    private int mSessionId;
    private int mExitCode = -1;

    public int getSessionId() {
        return mSessionId;
    }

    public void setSessionId(int sessionId) {
        mSessionId = sessionId;
    }

    public int getExitCode() {
        return mExitCode;
    }

    public void setExitCode(int exitCode) {
        // Any int is stored as given; no range check is made.
        mExitCode = exitCode;
    }
}
