/*
 * Builds SFTP file-system session transports from the SSH options held by the base creator; each
 * create() call returns a new, unconnected transport.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp;

import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.core.creation.transport.ssh.base.TransportCreator;

public class SftpTransportCreator extends TransportCreator<FileSystemSessionTransport> {

    public SftpTransportCreator(SshOptions sshOptions) {
        super(sshOptions);
    }

    @Override
    public FileSystemSessionTransport create() {
        return new SftpSessionTransport(mSshOptions);
    }
}
