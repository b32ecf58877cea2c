package com.server.auditor.ssh.client.crypto.writers;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.interfaces.KeyWriter;

import javax.crypto.SecretKey;

/**
 * This class implements {@link com.server.auditor.ssh.client.crypto.interfaces.KeyWriter}. It is instance
 * that set encryption key to {@link com.server.auditor.ssh.client.app.AppSettings} locally.
 */

public class EncryptionKeyWriter implements KeyWriter {
    @Override
    public void storeKey(SecretKey key) {
        // Replaces the encryption key held by AppSettings, used by StringCipher.
        AppSettings.getInstance().setEncryptionKey(key);
    }
}
