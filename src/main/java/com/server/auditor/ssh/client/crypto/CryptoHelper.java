/*
 * Both methods return the same 64-character hex SHA-256 digest; hashPassword adds nothing to hash.
 */
package com.server.auditor.ssh.client.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digests: of a PIN code before it is stored, and of a password before it is sent to the
 * sync server.
 */
public final class CryptoHelper {

    private CryptoHelper() {
    }

    /** The lowercase hex SHA-256 digest of the text's UTF-8 bytes. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Java's %x treats a Byte as unsigned, so -1 becomes "ff" and each of the 32 bytes
                // gives exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String hashPassword(String password) {
        return hash(password);
    }
}
