package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * A synced model that can name itself when its fields fail to decrypt.
 */
public interface CryptoErrorInterface {
    int getId();
}
