/*
 * Creates Telnet terminal sessions from a TelnetOptions object held since construction. Every
 * create call returns a new TelnetSession, which receives the Telnet connection type and the same
 * options reference.
 */
package com.server.auditor.ssh.client.terminal.transports.factories.telnet;

import session.core.TerminalSession;
import app.torsano.model.ConnectionType;
import app.torsano.telnet.TelnetSession;

import com.valmenex.torsano.libtermius.wrappers.options.TelnetOptions;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;

public class TelnetFactory implements SessionCreator<TerminalSession> {

    private TelnetOptions options;

    public TelnetFactory(TelnetOptions options) {
        this.options = options;
    }

    @Override
    public TerminalSession create() {
        // Sessions built by one factory share the options object, so changes made to it affect any
        // session created afterwards.
        return new TelnetSession(ConnectionType.Telnet, this.options);
    }
}
