package com.valmenex.terminal.transport.ssh.portforwarding;

/**
 * A port-forwarding rule: its type ("Local Rule", "Remote Rule" or "Dynamic Rule"), the address
 * and port it binds, and the host and port it forwards to.
 */
public interface IPFRule {
    String getType();

    String getBoundAddress();

    int getLocalPort();

    String getHost();

    int getRemotePort();
}
