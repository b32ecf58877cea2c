/*
 * Knock step whose protocol can be changed after creation; toString renders port and protocol,
 * e.g. port 7000 with UDP gives "7000:UDP" and Pause gives "7000:P".
 */
package com.server.auditor.ssh.client.portknock;

public class CustomKnock extends KnockType {

    private KnockProtocol type;

    public CustomKnock(int port, KnockProtocol type) {
        super(port);
        this.type = type;
    }

    @Override
    public KnockProtocol getType() {
        return type;
    }

    @Override
    public String toString() {
        String str = type.name();
        if (type == KnockProtocol.Pause) {
            str = "P";
        }
        return getPort() + ":" + str;
    }

    public void setType(KnockProtocol type) {
        this.type = type;
    }
}
