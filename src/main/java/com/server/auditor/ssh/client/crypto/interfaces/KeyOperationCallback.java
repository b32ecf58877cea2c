package com.server.auditor.ssh.client.crypto.interfaces;

/**
 * Callback interface for crypto operations.
 */

public interface KeyOperationCallback {
    /**
     * Reports the result text of the named operation.
     */
    void onResult(String operation, String result);
    void onSuccess();
    void onCancel();
}
