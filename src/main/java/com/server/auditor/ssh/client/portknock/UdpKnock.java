/*
 * Knock step that always reports UDP for its port.
 */
package com.server.auditor.ssh.client.portknock;

public class UdpKnock extends KnockType {
    public UdpKnock(int port) {
        super(port);
    }

    @Override
    public KnockProtocol getType() {
        return KnockProtocol.UDP;
    }
}
