/*
 * Two callbacks, one for each answer the user can give.
 */
package com.valmenex.terminal.transport.ssh.auth.prompt;

/**
 * The user's answer to a prompt of the connection (host key, password, keyboard-interactive).
 */
public interface ConnectionAcceptor {
    void accept();

    void decline();
}
