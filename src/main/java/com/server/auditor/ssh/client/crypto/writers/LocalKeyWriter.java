package com.server.auditor.ssh.client.crypto.writers;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.interfaces.KeyWriter;

import javax.crypto.SecretKey;

/**
 * This class implements {@link com.server.auditor.ssh.client.crypto.interfaces.KeyWriter}. It may set key
 * to {@link com.server.auditor.ssh.client.app.AppSettings} locally.
 */

public class LocalKeyWriter implements KeyWriter {

    @Override
    public void storeKey(SecretKey key) {
        // Replaces the local key held by AppSettings.
        AppSettings.getInstance().setLocalKey(key);
    }
}
