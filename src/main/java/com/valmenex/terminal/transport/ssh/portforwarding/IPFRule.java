/*
 * Read-only view of one rule: the type as a string and both ports as ints.
 */
package com.valmenex.terminal.transport.ssh.portforwarding;

/**
 * A port-forwarding rule as a port-forwarding session takes it: its type (local, remote or
 * dynamic), the address and port bound, and the host and port forwarded to.
 */
public interface IPFRule {
    String getType();

    String getBoundAddress();

    int getLocalPort();

    String getHost();

    int getRemotePort();
}
