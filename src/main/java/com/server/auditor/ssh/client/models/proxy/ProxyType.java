/*
 * Enumerates three proxy kinds, with lowercase constant names: http, socks and socks4.
 */
package com.server.auditor.ssh.client.models.proxy;

public enum ProxyType {
    http,
    socks,
    socks4
}
