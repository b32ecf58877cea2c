/*
 * Unchecked exception logged when the stored and current SDK levels differ.
 */
package com.server.auditor.ssh.client.keystore;

public final class SdkVersionMismatchException extends RuntimeException {

    public SdkVersionMismatchException(String message) {
        super(message);
    }
}
