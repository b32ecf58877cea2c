package com.valmenex.torsano.libtermius.wrappers.sftp;

import app.terminal.core.session.base.type.SessionType;
import terminal.session.events.SessionBase;

/**
 * A file-system session (SFTP, local or S3) over its transport.
 */
public class FileSystemSession extends SessionBase<FileSystemSessionTransport> {
    public FileSystemSession(FileSystemSessionTransport transport) {
        super(SessionType.FileSystem, transport);
    }

    @Override
    protected void onConnectProcessingFailed(Exception exc) {
        notifyFailed(exc);
    }

    @Override
    protected void onConnectProcessingSuccessful() {
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
    }
}
