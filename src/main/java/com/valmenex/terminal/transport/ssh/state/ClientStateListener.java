/*
 * Three callbacks; a failure comes with the exception that caused it.
 */
package com.valmenex.terminal.transport.ssh.state;

/**
 * The state of an SSH client's connection, as SshOptions reports it from the client's callbacks.
 */
public interface ClientStateListener {
    void onConnected();

    void onDisconnected();

    void onFailed(Exception e);
}
