/*
 * Implements the TextCipher string methods, using the app's local key as both the encryption key
 * and the HMAC key. Ciphertext travels as Base64 text: encryptString Base64-encodes the sealed
 * bytes, and decryptString decodes them before decrypting. encryptBytes is overridden so that both
 * keys are salted with the AppSettings salt instead of the separate encryption and HMAC salts.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;

import javax.crypto.SecretKey;

import org.cryptonode.jncryptor.CryptorException;

public class StringEncryptor extends AbstractCipher {

    @Override
    public String encrypt(String payload) {
        return encryptString(payload);
    }

    @Override
    public String decrypt(String payload) {
        return decryptString(payload, TorsanoApplication.getAppContext());
    }

    protected String encryptString(String payload) {
        // Null or empty input is returned unchanged, so it is never encrypted.
        if (TextUtils.isEmpty(payload)) return payload;
        AppSettings sett = AppSettings.getInstance();
        // DEFAULT encoding inserts line breaks, and the DEFAULT decoding in decryptString accepts
        // them.
        return Base64.encodeToString(
                encrypt(payload, sett.getLocalKey(TorsanoApplication.getAppContext()), sett.getLocalKey(TorsanoApplication.getAppContext())),
                Base64.DEFAULT);
    }

    protected String decryptString(String payload, Context context) {
        if (TextUtils.isEmpty(payload)) return payload;
        AppSettings sett = AppSettings.getInstance();
        // Gives null when decryption fails, because AbstractCipher.decrypt catches and reports the
        // error.
        return decrypt(
                Base64.decode(payload, Base64.DEFAULT),
                sett.getLocalKey(context),
                sett.getLocalKey(context));
    }



    @Override
    protected byte[] encryptBytes(byte[] payload, SecretKey key, SecretKey hmacKey) throws CryptorException {
        try {
            // The same salt bytes are Base64-encoded here and decoded again in buildCipherKey, so
            // the key and the HMAC key share an identical salt.
            return cipher.encryptData(payload, buildCipherKey(key, Base64.encodeToString(AppSettings.getInstance().getSalt(), Base64.NO_WRAP)),
                    buildCipherKey(hmacKey, Base64.encodeToString(AppSettings.getInstance().getSalt(), Base64.NO_WRAP)));
        } catch (CryptorException e) {
            Crashlytics.logException(e);
            throw new CryptorException("Failed to generate ciphertext.", e);
        }
    }
}
