/*
 * Creates Mosh terminal sessions by returning a new StubTransport tagged with the Mosh connection
 * type on every create call. No host, port or key is involved.
 */
package com.server.auditor.ssh.client.terminal.transports.factories.mosh;

import transport.stub.StubTransport;
import session.core.TerminalSession;
import app.torsano.model.ConnectionType;

import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;

public class DefaultMoshFactory implements SessionCreator<TerminalSession> {

    @Override
    public TerminalSession create() {
        return new StubTransport(ConnectionType.MOSH);
    }
}
