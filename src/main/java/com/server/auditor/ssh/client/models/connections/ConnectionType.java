/*
 * Names the ways a connection can be made and maps URI schemes onto them.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * How a connection is made; both_ssh_telnet marks a group whose settings hold both configs.
 */
public enum ConnectionType {
    none, ssh, telnet, local, both_ssh_telnet;

    /**
     * The type for a URI scheme such as "ssh" or "telnet" (mosh runs over ssh); other schemes give none.
     */
    public static ConnectionType fromScheme(String scheme) {
        // Matching ignores case, so "MOSH" gives ssh, and a null scheme matches nothing and gives
        // none.
        if ("ssh".equalsIgnoreCase(scheme) || "mosh".equalsIgnoreCase(scheme)) {
            return ssh;
        } else if ("telnet".equalsIgnoreCase(scheme)) {
            return telnet;
        } else if ("local".equalsIgnoreCase(scheme)) {
            return local;
        }
        return none;
    }
}
