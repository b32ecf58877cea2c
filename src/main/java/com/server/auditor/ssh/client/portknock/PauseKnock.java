/*
 * Pause step that stores its delay in the inherited port field.
 */
package com.server.auditor.ssh.client.portknock;

public class PauseKnock extends KnockType {
    public PauseKnock(int delay) {
        super(delay);
    }

    @Override
    public KnockProtocol getType() {
        return KnockProtocol.Pause;
    }
}
