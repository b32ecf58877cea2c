/*
 * Exec sessions are stored by id alone; terminal sessions also carry saveToStorage, and the
 * implementation decides how to handle it.
 */
package com.server.auditor.ssh.client.data.storage;

import com.valmenex.torsano.libtermius.wrappers.ExecSession;

import terminal.session.TerminalSession;

/**
 * Where the session factories register the sessions they create, under the session id.
 */
public interface SessionRepository {
    void saveTerminalSession(long id, TerminalSession session, boolean saveToStorage);

    void saveExecSession(long id, ExecSession session);
}
