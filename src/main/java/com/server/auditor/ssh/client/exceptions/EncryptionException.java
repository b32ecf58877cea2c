package com.server.auditor.ssh.client.exceptions;

/**
 * This class extends {@link Exception} and it is special type of exception that handle encryption
 * problems.
 */

public class EncryptionException extends Exception {

    /**
     * Class constructor
     * @param message A message that would be seen on acquire stacktrace
     */
    public EncryptionException(String message) {
        // Checked exception; callers must handle or declare encryption failures.
        super(message);
    }
}
