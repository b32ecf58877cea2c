/*
 * Session factory that builds an ExecSession. createImpl asks the builder for a transport, wraps
 * it in a new session and saves it in the repository under the id before returning it.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.server.auditor.ssh.client.data.storage.SessionRepository;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionFactory;

public class ExecSessionCreator extends SessionFactory<ExecSession, ExecSessionTransport> {

    public ExecSessionCreator(long sessionId, SessionRepository repository, SessionCreator<ExecSessionTransport> sessionCreator) {
        super(sessionId, repository, sessionCreator);
    }

    @Override
    protected ExecSession createImpl(long sessionId, SessionRepository repository,
                                     SessionCreator<ExecSessionTransport> builder) {
        // Saving happens before returning, so the repository already holds the session when the
        // caller receives it.
        ExecSessionTransport transport = builder.create();
        ExecSession execSession = new ExecSession(transport);
        repository.saveExecSession(sessionId, execSession);
        return execSession;
    }
}
