package com.server.auditor.ssh.client.crypto.interfaces;

/**
 * Cipher interface for text encrypting
 */

public interface TextCipher {
    /**
     * Returns the encrypted form of the given text.
     */
    String encrypt(String text);
    String decrypt(String encryptedText);
}
