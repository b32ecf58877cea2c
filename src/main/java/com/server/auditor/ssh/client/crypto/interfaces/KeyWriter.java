package com.server.auditor.ssh.client.crypto.interfaces;

import javax.crypto.SecretKey;

/**
 * Stores a secret key.
 */

public interface KeyWriter {
    /**
     * Persists or applies the given key; what that means depends on the implementation.
     */
    void storeKey(SecretKey secretKey);
}
