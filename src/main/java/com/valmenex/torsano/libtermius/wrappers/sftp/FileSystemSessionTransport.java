package com.valmenex.torsano.libtermius.wrappers.sftp;

import app.terminal.core.session.base.type.SessionType;
import session.core.BaseSession;

/**
 * Base of the transports of file-system (SFTP, local, S3) sessions.
 */
public abstract class FileSystemSessionTransport extends BaseSession {
    protected FileSystemSessionTransport() {
        super(SessionType.FileSystem);
    }
}
