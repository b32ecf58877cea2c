/*
 * Maps ConnectionType ordinals to case numbers 1 to 5 in the order none, ssh, both_ssh_telnet,
 * local, telnet, so a switch indexes this array by ordinal and its cases stay tied to constants
 * rather than to declaration order. Any slot left unset stays 0.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

// Ordinal lookup table for switches over ConnectionType
class AllConnectionTypesSwitchMap {
    /**
     * Sized from values().length during class init, so every constant has a slot.
     */
    static final int[] $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType = new int[ConnectionType.values().length];

    static {
        // Each store sits in its own try, so a missing constant throws NoSuchFieldError for that
        // entry only and the rest still fill in.
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.none.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.ssh.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.both_ssh_telnet.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.local.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$server$auditor$ssh$client$models$connections$ConnectionType[ConnectionType.telnet.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
