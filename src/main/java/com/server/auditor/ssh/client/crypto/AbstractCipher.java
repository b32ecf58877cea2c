/*
 * Converts text into sealed bytes and back, using one AES256JNCryptor held by each instance.
 * encrypt checks both keys, turns the string into bytes and passes them to encryptBytes.
 * encryptBytes wraps each SecretKey with a Base64 salt from AppSettings through buildCipherKey,
 * and subclasses may override it to pick other salts. decrypt hands the keys to the cryptor
 * unchanged and returns null when decryption fails.
 */
package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.interfaces.TextCipher;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.Validate;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.PasswordKey;
import org.cryptonode.jncryptor.PasswordKeys;

/**
 * Base for text ciphers whose bytes are sealed by the shared AES256JNCryptor instance using an encryption key
 * and a separate HMAC key, each wrapped with a salt.
 */
public abstract class AbstractCipher implements TextCipher {

    /**
     * Created once in the constructor and used by every encrypt and decrypt call on this instance.
     */
    protected final AES256JNCryptor cipher;

    public AbstractCipher() {
        this.cipher = new AES256JNCryptor();
    }

    public byte[] encrypt(String payload, SecretKey key, SecretKey hmacKey) {
        Validate.notNull(key, "Secret Key is null");
        Validate.notNull(hmacKey, "Secret HmacKey is null");
        // getBytes uses the platform default charset, and decrypt rebuilds the text with new
        // String(bytes), which uses the same default.
        byte[] encrypted_bytes = payload.getBytes();
        try {
            return encryptBytes(encrypted_bytes, key, hmacKey);
        } catch (CryptorException e) {
            TerminalUtils.getInstance().getErrorReporter().report(e);
            e.printStackTrace();
            // A cipher failure is reported and then rethrown as NullPointerException, so callers
            // see only an unchecked exception, never CryptorException.
            throw new NullPointerException(e.getMessage());
        }
    }

    protected byte[] encryptBytes(byte[] payload, SecretKey key, SecretKey hmacKey) throws CryptorException {
        try {
            // The salts are kept apart: the encryption salt goes with key and the HMAC salt goes
            // with hmacKey, in the argument order encryptData takes them.
            return cipher.encryptData(payload, buildCipherKey(key, AppSettings.getInstance().getEncryptionSalt()),
                    buildCipherKey(hmacKey, AppSettings.getInstance().getHmacSalt()));
        } catch (CryptorException e) {
            Crashlytics.logException(e);
            // The original exception is kept as the cause under a fixed message.
            throw new CryptorException("Failed to generate ciphertext.", e);
        }
    }

    /**
     * Only key is checked here. Any exception from decryptData, including one caused by a null
     * hmacKey, is caught below and gives null.
     */
    protected String decrypt(byte[] payload, SecretKey key, SecretKey hmacKey) throws NullPointerException {
        Validate.notNull(key, "Secret Key is null");
        byte[] bytes;
        try {
            // Unlike encryptBytes, the SecretKeys are passed as they are, with no salt wrapping.
            bytes = cipher.decryptData(payload, key, hmacKey);

            String clear = new String(bytes);
            return clear;

        } catch (Exception e) {
            TerminalUtils.getInstance().getErrorReporter().report(e, "Decrypt String");
            e.printStackTrace();
            return null;
        }
    }

    protected final PasswordKey buildCipherKey(SecretKey key, String salt) {
        // The salt arrives as a Base64 string and is decoded to raw bytes before
        // PasswordKeys.create pairs it with the key.
        return PasswordKeys.create(key, Base64.decode(salt, Base64.NO_WRAP));
    }
}
