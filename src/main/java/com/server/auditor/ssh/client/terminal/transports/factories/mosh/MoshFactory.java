/*
 * Creates Mosh client session transports from host, port and key strings captured at construction.
 * Each create call builds a new transport from those same three values.
 */
package com.server.auditor.ssh.client.terminal.transports.factories.mosh;

import session.core.TerminalSession;

import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;
import com.server.auditor.ssh.client.utils.binary.BinaryInstaller;

import java.util.ArrayList;
import java.util.List;

public class MoshFactory implements SessionCreator<TerminalSession> {

    private String host;
    private String port;
    private String key;

    /**
     * The port is kept as text and is only parsed when a session is created.
     */
    public MoshFactory(String host, String port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public TerminalSession create() {
        List<String> arguments = new ArrayList<>();
        arguments.add("mosh_client_bin");
        arguments.add(host);
        arguments.add(port);

        List<String> environment = new ArrayList<>();
        environment.add(String.format("MOSH_KEY=%s", key));
        environment.add(String.format("TERMINFO=%s", BinaryInstaller.getTerminfoPath()));

        // The port string is parsed here, so a non-numeric or empty port throws
        // NumberFormatException at create time rather than in the constructor.
        return new MoshClientSessionTransport(host, Integer.valueOf(port), key);
    }
}
