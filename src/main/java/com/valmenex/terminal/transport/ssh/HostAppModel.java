/*
 * Immutable host and port pair, set in the constructor and only read afterwards.
 */
package com.valmenex.terminal.transport.ssh;

/**
 * The host an SSH client is currently connected to, as the host-chain prompts show it.
 */
public class HostAppModel {
    private final String mHost;
    private final int mPort;

    public HostAppModel(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }
}
