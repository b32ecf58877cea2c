/*
 * Keeps one command and the SSH options until create() is called. Each call builds a new
 * ExecSessionTransport with its own client, so several calls give independent sessions running the
 * same command.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.core.creation.transport.ssh.base.TransportCreator;

/**
 * Creates the transport that runs one command.
 */
public class ExecTransportCreator extends TransportCreator<ExecSessionTransport> {
    private final ExecCommand mCommand;

    public ExecTransportCreator(ExecCommand command, SshOptions sshOptions) {
        super(sshOptions);
        mCommand = command;
    }

    @Override
    public ExecSessionTransport create() {
        return new ExecSessionTransport(mCommand, mSshOptions);
    }
}
