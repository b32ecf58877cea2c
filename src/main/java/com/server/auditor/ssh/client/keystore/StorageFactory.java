/*
 * Chooses the SecureStorage implementation from the SDK level recorded on the first call, which is
 * stored under "encrypted_storage_api_int". A stored level of 0 gives PreferencesKeyStorage, a
 * level below 23 gives RsaKeyStoreCipher, and any other level gives AesGcmKeyStoreCipher. If
 * selection or initialization throws, the error is logged, the stored level is set to 0 and plain
 * PreferencesKeyStorage is returned.
 */
package com.server.auditor.ssh.client.keystore;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppPreferences;

public final class StorageFactory {
    private final String sdkVersionKey = "encrypted_storage_api_int";

    public final SecureStorage selectStorage(AppPreferences appPreferences, int sdkInt) {
        try {
            // The sdk version stored on first run decides which storage is used later on
            int sdkVersion;
            if (appPreferences.contains(this.sdkVersionKey)) {
                sdkVersion = appPreferences.getInt(this.sdkVersionKey, sdkInt);
            } else {
                appPreferences.edit().putInt(this.sdkVersionKey, sdkInt).apply();
                sdkVersion = sdkInt;
            }
            // A mismatch is only reported. The stored level still decides, so stored 22 with
            // current 28 still selects RsaKeyStoreCipher.
            if (sdkVersion != sdkInt) {
                Crashlytics.logException(new SdkVersionMismatchException("Actual sdk version is differ from currently uses " + sdkVersion + '/' + sdkInt + '.'));
            }
            if (sdkVersion == 0) {
                PreferencesKeyStorage preferencesKeyStorage = new PreferencesKeyStorage(appPreferences);
                preferencesKeyStorage.initialize();
                return preferencesKeyStorage;
            } else if (sdkVersion < 23) {
                RsaKeyStoreCipher rsaKeyStoreCipher = new RsaKeyStoreCipher(appPreferences);
                rsaKeyStoreCipher.initKeyPair();
                return rsaKeyStoreCipher;
            } else {
                AesGcmKeyStoreCipher aesGcmKeyStoreCipher = new AesGcmKeyStoreCipher(appPreferences);
                aesGcmKeyStoreCipher.initKeyStore();
                return aesGcmKeyStoreCipher;
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
            // Storing 0 makes every later call pick PreferencesKeyStorage, even after the cause of
            // the failure is gone.
            appPreferences.edit().putInt(this.sdkVersionKey, 0).apply();
            PreferencesKeyStorage preferencesKeyStorage = new PreferencesKeyStorage(appPreferences);
            preferencesKeyStorage.initialize();
            return preferencesKeyStorage;
        }
    }
}
