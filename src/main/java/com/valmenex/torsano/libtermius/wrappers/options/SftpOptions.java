/*
 * Maps an SFTP status code to a readable name; the array index is the code, so 0 is "OK" and 8 is
 * the last known code.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

/**
 * Marks a client connection as an SFTP one and names the SFTP status codes it reports.
 */
public class SftpOptions {
    private static final String[] ERRORS = {
            "OK", "End of file", "No such file", "Permission denied", "Failure", "Bad message",
            "No connection", "Connection lost", "Operation unsupported"
    };

    public static String getErrorByCode(int code) {
        // Codes outside 0 to 8, negatives included, fall back to the number, e.g. 12 gives
        // "Unknown error 12".
        return code >= 0 && code < ERRORS.length ? ERRORS[code] : "Unknown error " + code;
    }
}
