/*
 * Knock step that always reports TCP for its port.
 */
package com.server.auditor.ssh.client.portknock;

public class TcpKnock extends KnockType {
    public TcpKnock(int port) {
        super(port);
    }

    @Override
    public KnockProtocol getType() {
        return KnockProtocol.TCP;
    }
}
