/*
 * Starts the local mosh-client program as a LocalShellTransport, with host and port as its two
 * arguments and the session key and terminfo path passed through the environment.
 */
package com.valmenex.terminal.transport.mosh;

import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.utils.binary.BinaryInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.torsano.model.ConnectionType;
import transport.process.LocalShellTransport;

/**
 * A mosh session: runs mosh-client in a pseudo-terminal against the port and key that
 * mosh-server printed; the one installed in the app's files/bin, else the host system's.
 */
public class MoshClientSessionTransport extends LocalShellTransport {
    public static final String MOSH_CLIENT_BINARY = "mosh-client";

    public MoshClientSessionTransport(String host, Integer port, String key) {
        super(ConnectionType.MOSH,
                binary(),
                new String[]{host, String.valueOf(port)},
                environment(key), null);
    }

    private static String binary() {
        // Prefers the copy placed by BinaryInstaller; when that file is missing, the path falls
        // back to /usr/bin without checking that it exists there.
        File installed = new File(BinaryInstaller.getBinPath(TorsanoApplication.getAppContext(), MOSH_CLIENT_BINARY));
        return installed.exists() ? installed.getPath() : "/usr/bin/" + MOSH_CLIENT_BINARY;
    }

    private static List<String> environment(String key) {
        List<String> environment = new ArrayList<>();
        // mosh-client reads its session key from MOSH_KEY, so the key never appears among the
        // program's arguments.
        environment.add(String.format("MOSH_KEY=%s", key));
        environment.add(String.format("TERMINFO=%s", BinaryInstaller.getTerminfoPath()));
        return environment;
    }

    /**
     * Posted when a terminal session pauses or resumes, so running mosh clients can follow.
     */
    public static class OnPauseResumeMoshEvent {
    }
}
