/*
 * Maps the ssh, local and telnet ConnectionType ordinals to case numbers 1, 2 and 3, so a switch
 * indexes this array by ordinal; every other constant's slot stays 0.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

// Ordinal lookup table for switches over ConnectionType
class SshTelnetLocalSwitchMap {
    static final int[] $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType = new int[ConnectionType.values().length];

    static {
        // Each store has its own try, so a constant absent from the enum at run time skips only
        // its own entry.
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.ssh.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.local.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.telnet.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
