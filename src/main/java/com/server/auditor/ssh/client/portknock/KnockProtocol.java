/*
 * Kinds of knock step: a TCP connect, a UDP packet, or a pause.
 */
package com.server.auditor.ssh.client.portknock;

public enum KnockProtocol {
    TCP,
    UDP,
    Pause
}
