/*
 * Decides at startup whether the app runs with an account or locally. When two secure-storage
 * entries, an API token and an account name, are both non-empty, it turns on pro mode and
 * refreshes the account. Otherwise it turns off the widget, cloud sync and pro mode and makes sure
 * a local AES key exists. That key is either the stored 32-byte key, handed to AppSettings, or a
 * new key derived asynchronously from a random 16-character pin and stored through
 * CompositeKeyWriter. startLoading must run first because it sets mKeyStorage.
 */
package com.server.auditor.ssh.client.database;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.writers.CompositeKeyWriter;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

import timber.log.Timber;

public class DataLoadingHelper {
    /**
     * Set only in startLoading; it is null before then.
     */
    private KeyStorage mKeyStorage;

    /**
     * The random pin is built on every call but used only when a new key has to be derived.
     */
    private void generateSecretKeyForLocalStorage() {

        KeyProvider localKeyProvider = new KeyProvider();

        byte[] pass = mKeyStorage.loadKey(KeyStorage.KeyType.LOCAL);
        SecretKey secretKey;

        // Each char takes the low 16 bits of a random int through the cast, so any UTF-16 code
        // unit can appear.
        char passArray[] = new char[16];
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < passArray.length; ++i) {
            char c = (char) random.nextInt();
            passArray[i] = c;
        }

        String pin = String.valueOf(passArray);

        //create local pass;
        if (pass.length == 0) {
            KeyStoredListener mKeyStoredListener = new KeyStoredListener() {
                @Override
                public void onKeyStored() {

                }
            };
            localKeyProvider.setCallback(new CompositeKeyWriter(KeyStorage.KeyType.LOCAL,
                    mKeyStorage, mKeyStoredListener));
            Timber.d("Local pass generated");
            // Derivation runs asynchronously, so AppSettings gets no local key from this call. The
            // writer stores the result under LOCAL, and the listener does nothing on completion.
            localKeyProvider.deriveKeyAsyncWithSalt(pin);
        } else {
            //transform to secret key
            secretKey = localKeyProvider.createAesKey(pass);
            // A stored key that does not convert, or is not 32 bytes (AES-256), is discarded and
            // derived again, just like a missing one.
            if (secretKey == null || secretKey.getEncoded().length != 32) {
                KeyStoredListener mKeyStoredListener = new KeyStoredListener() {
                    @Override
                    public void onKeyStored() {
                    }
                };
                localKeyProvider.setCallback(new CompositeKeyWriter(
                        KeyStorage.KeyType.LOCAL, mKeyStorage,
                        mKeyStoredListener));
                Timber.d("Local pass generated");
                localKeyProvider.deriveKeyAsyncWithSalt(pin);
            } else {
                // Only a valid stored key becomes the session key right away.
                AppSettings.getInstance().setLocalKey(secretKey);
            }
        }
    }

    private void initializeUserProfile() {
        AppSettings.getInstance().refreshAccountState();
    }

    private boolean isLocalProModeActive() {
        com.server.auditor.ssh.client.keystore.SecureStorage repo = AppSettings.getInstance().getKeyStorage();
        // A missing entry falls back to an empty array, which turns into an empty string here.
        String apiToken = new String(repo.get("api_authorization", new byte[]{}));
        String apiAccount = new String(repo.get("api_username", new byte[]{}));
        // Both entries must be non-empty; if either one is missing, the app runs in local mode.
        return !(TextUtils.isEmpty(apiToken) || TextUtils.isEmpty(apiAccount));
    }

    public void startLoading() {
        mKeyStorage = AppSettings.getInstance().getCryptoKeyStorage();
        if (isLocalProModeActive()) {
            AppSettings.getInstance().setProMode(true);
            initializeUserProfile();
        } else {
            // apply() writes in the background. Local mode disables the widget before the key
            // setup starts.
            AppSettings.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", false).apply();
            AppSettings.getInstance().setCloudSync(false);
            AppSettings.getInstance().setProMode(false);
            generateSecretKeyForLocalStorage();
        }
    }
}
