/*
 * Plain enum of connection states with lowercase constant names and no behaviour.
 */
package com.server.auditor.ssh.client.history;

/**
 * Where a session's connection stands: being made, made, failed or cancelled by the user.
 */
public enum ConnectionStatus {
    connecting, success, failed, canceled
}
