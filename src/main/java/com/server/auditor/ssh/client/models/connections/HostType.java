/*
 * Tells local and remote hosts apart.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * Whether a host is the device's own shell or a remote machine.
 */
public enum HostType {
    local, remote
}
