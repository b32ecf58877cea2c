package com.server.auditor.ssh.client.crypto.interfaces;

/**
 * Implementing this interface, classes could be handling key storage event
 */

public interface KeyStoredListener {

    /**
     * Called after a key has been stored.
     */
    void onKeyStored();
}
