/*
 * Base for knock steps: holds a mutable port number and leaves the protocol to subclasses.
 */
package com.server.auditor.ssh.client.portknock;

public abstract class KnockType {
    private int port = 0;

    public KnockType(int port) {
        this.port = port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    abstract public KnockProtocol getType();
}
