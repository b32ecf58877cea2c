/*
 * Derives 256-bit AES keys from a password with PBKDF2 (HMAC-SHA1, 10000 rounds) on an AsyncTask.
 * Each async entry point picks a different Base64 salt from AppSettings and passes it, together
 * with the password, to DeriveKeyTask. The task's background step runs deriveKey, and its
 * completion step hands the key to the KeyWriter set through setCallback. deriveKeySync runs the
 * same task and blocks until it has the result. createAesKey wraps raw bytes as a key with no
 * derivation.
 */
package com.server.auditor.ssh.client.crypto;

import android.os.AsyncTask;
import android.util.Base64;

import com.valmenex.terminal.utils.common.TerminalUtils;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.interfaces.KeyWriter;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class KeyProvider {

    /**
     * Receives the key from each completed task. While it is null, results are dropped.
     */
    private KeyWriter callback;

    public void deriveKeyAsync(String encryptionKey) {
        // The HMAC salt is already stored as a Base64 string, so it is passed on unchanged.
        new DeriveKeyTask().execute(encryptionKey, AppSettings.getInstance().getHmacSalt());
    }

    public void deriveKeyAsyncWithSalt(String encryptionKey) {
        // The raw salt bytes are Base64-encoded here because deriveKey decodes its salt argument.
        new DeriveKeyTask().execute(encryptionKey, Base64.encodeToString(AppSettings.getInstance().getSalt(), Base64.DEFAULT));
    }

    public void deriveKeyAsyncWithIv(String encryptionKey) {
        new DeriveKeyTask().execute(encryptionKey, AppSettings.getInstance().getEncryptionSalt());
    }

    public SecretKey deriveKeySync(String encryptionKey) {
        DeriveKeyTask deriveKeyTask = new DeriveKeyTask();
        try {
            // get() blocks the calling thread until the background derivation finishes. The task
            // still passes the key to any callback that is set.
            return deriveKeyTask.execute(encryptionKey, Base64.encodeToString(AppSettings.getInstance().getSalt(), Base64.DEFAULT)).get();
        } catch (InterruptedException e) {
            TerminalUtils.getInstance().getErrorReporter().report(e);
            Timber.e(e);
        } catch (ExecutionException e) {
            TerminalUtils.getInstance().getErrorReporter().report(e);
            Timber.e(e);
        }

        // Reached on interruption or task failure. deriveKey also yields null when derivation
        // fails.
        return null;
    }

    public SecretKey createAesKey(byte[] seed) {
        // An empty seed gives null instead of a key.
        if (seed.length == 0) {
            return null;
        }
        SecretKeySpec secretKeySpec = null;
        try {
            secretKeySpec = new SecretKeySpec(seed, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secretKeySpec;
    }

    /* Derive the key, given password and salt. */
    private SecretKey pbkdf2Key(char[] password, byte[] salt) throws Exception {
        // Number of PBKDF2 hardening rounds to use. Larger values increase computation time.
        int iterations = 10000;
        // Generate a 256-bit key
        int outputKeyLength = 256;

        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey secretKey = secretKeyFactory.generateSecret(
                    new PBEKeySpec(password, salt, iterations, outputKeyLength));
            // The derived bytes are rewrapped with the algorithm name AES so they can be used as
            // an AES key.
            SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
            return secret;
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
            // Fall back to the bundled PBKDF2 generator when the platform factory is unavailable
            PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
            // This path uses the same salt, round count and length as the platform path.
            // PKCS5S2ParametersGenerator built with no digest argument uses SHA-1.
            generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, iterations);

            // The length is in bits, so 256 yields a 32-byte key.
            byte[] keyBytes = ((KeyParameter) generator.generateDerivedParameters(outputKeyLength)).getKey();
            SecretKey secret = new SecretKeySpec(keyBytes, "AES");
            return secret;
        }
    }

    private SecretKey deriveKey(String encryptionPassword, String salt) {
        SecretKey key = null;
        try {
            // The salt is decoded with DEFAULT flags, which accept the line breaks that DEFAULT
            // encoding adds in deriveKeyAsyncWithSalt and deriveKeySync.
            key = pbkdf2Key(encryptionPassword.toCharArray(), Base64.decode(salt, Base64.DEFAULT));
        } catch (Exception e) {
            TerminalUtils.getInstance().getErrorReporter().report(e, "initEncryption");
            e.printStackTrace();
        }
        return key;
    }

    public void setCallback(KeyWriter callback) {
        this.callback = callback;
    }

    private final class DeriveKeyTask extends AsyncTask<String, Void, SecretKey> {

        @Override
        protected SecretKey doInBackground(String... params) {
            // params[0] is the password and params[1] the Base64 salt, in the order every execute
            // call passes them.
            return deriveKey(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(SecretKey key) {
            // Runs on the main thread. A null key from a failed derivation is still passed to the
            // callback.
            if (callback != null) {
                callback.storeKey(key);
            }
            super.onPostExecute(key);
        }
    }
}
