// Stand-in for the native SSH library's port forwarding (libtermius PortForwarding): a running
// local, remote or dynamic forward of Apache MINA sshd.
package com.valmenex.torsano.libtermius;

import java.io.Closeable;
import java.io.IOException;

public class PortForwarding {
    private final Closeable tracker;

    PortForwarding(Closeable tracker) {
        this.tracker = tracker;
    }

    /** Stops listening; connections already carried are left to end. */
    public void close() {
        try {
            tracker.close();
        } catch (IOException ignored) {
            // closed with its session already
        }
    }
}
