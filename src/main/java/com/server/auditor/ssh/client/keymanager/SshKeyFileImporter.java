/*
 * Reads an SSH private key file from a path, plus an optional public key stored beside it with a
 * ".pub" suffix, and builds a key model from the two texts. The private key must exist and be
 * readable, must be at most 10000 characters, and must be a PuTTY key or start with "-----", or
 * the import throws. A missing or unreadable public key leaves the public part empty.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.valmenex.torsano.libtermius.Keygen;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SshKeyFileImporter {
    private String readText(File file) throws IOException {
        byte[] buffer = readBytes(file);
        // The bytes are decoded with the platform default charset.
        return new String(buffer);
    }

    /**
     * Returns "" on any failure after printing the stack trace; it is used only for the optional
     * public key.
     */
    private String readTextQuietly(File file) {
        try {
            byte[] buffer = readBytes(file);
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public SshKeyDBModel importKey(String keyPath) throws IOException {
        return importKey(keyPath, null);
    }

    SshKeyDBModel importKey(String keyPath, String keyName) throws IOException {
        // A null or empty name falls back to the full key path, so importKey("/sdcard/id_rsa") is
        // labelled "/sdcard/id_rsa".
        if(TextUtils.isEmpty(keyName)) {
            keyName = keyPath;
        }
        String publicKeyPath = keyPath + ".pub";
        File privateKeyFile = new File(keyPath);
        File publicKeyFile = new File(publicKeyPath);
        String privateKey = readText(privateKeyFile);
        // The limit counts decoded characters, not bytes, so a 10001-character key is rejected.
        if(privateKey.length() > 10000) {
            throw new IllegalArgumentException("Private key is too long");
        }
        // Accepts PuTTY keys and PEM-style keys
        boolean isValidCharSequence = Keygen.checkPrivateKeyIsPuttyKey(privateKey) || privateKey.startsWith("-----");
        if(!isValidCharSequence) {
            throw new IllegalArgumentException("Invalid format for ssh private key");
        }
        String publicKey = "";
        // Without a regular file at keyPath + ".pub", publicKey stays "".
        if(publicKeyFile.isFile()) {
            publicKey = readTextQuietly(publicKeyFile);
            if(publicKey.length() > 10000) {
                throw new IllegalArgumentException("Public key is too long");
            }
        }
        return new SshKeyDBModel(keyName, "", privateKey, TextUtils.isEmpty(publicKey)? "" : publicKey);
    }

    /**
     * Copies the whole file into memory in 1024-byte chunks until read returns -1 at end of
     * stream.
     */
    private byte[] readBytes(File file) throws IOException {
        FileInputStream fileInputStream =new FileInputStream(file);

        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = fileInputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.flush();

        byteArrayOutputStream.close();
        fileInputStream.close();
        return byteArrayOutputStream.toByteArray();
    }
}
