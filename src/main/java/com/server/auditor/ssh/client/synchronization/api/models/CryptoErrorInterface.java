/*
 * Implemented by server models so that any of them can report a single int id.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * A server model whose id is reported when one of its encrypted fields fails to decrypt.
 */
public interface CryptoErrorInterface {
    int getId();
}
