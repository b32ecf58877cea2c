package com.server.auditor.ssh.client.exceptions;

/**
 * This class extends {@link RuntimeException} and used when some illegal state appear in work with
 * encryption routine
 */

public final class IllegalEncryptionStateException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public IllegalEncryptionStateException(String message) {
        super(message);
    }
}
