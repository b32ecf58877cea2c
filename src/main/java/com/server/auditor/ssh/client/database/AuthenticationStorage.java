/*
 * Keeps per-connection credentials keyed by the string form of a URI. The key id is a plain int in
 * ordinary shared preferences under the URI string plus "KeyId". The password goes through the
 * encryptor under the bare URI string. Reads fall back to 0 and "" when nothing is stored.
 */
package com.server.auditor.ssh.client.database;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.crypto.PreferenceEncryptor;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

public class AuthenticationStorage {

    private PreferenceEncryptor mEncryptionSharedPreferences;
    private SharedPreferences mSharedPreferences;

    public AuthenticationStorage(@NotNull PreferenceEncryptor encryptedSharePref,
                                 @NotNull SharedPreferences sharedPreferences) {
        mEncryptionSharedPreferences = encryptedSharePref;
        mSharedPreferences = sharedPreferences;
    }

    public int getKeyIdByUri(@NotNull URI uri) {
        // The suffix keeps the key id entry apart from the password entry, which uses the bare URI
        // string.
        return mSharedPreferences.getInt(
                uri.toString() + "KeyId", 0);
    }

    public String getPasswordByUri(@NotNull URI uri) {
        return mEncryptionSharedPreferences.getDecryptedString(
                uri.toString(), "");
    }

    public boolean removeKeyByUri(@NotNull URI uri) {
        // commit() writes synchronously and reports whether the write succeeded.
        return mSharedPreferences.edit().remove(
                uri.toString() + "KeyId"
        ).commit();
    }

    public boolean removePasswordByUri(@NotNull URI uri) {
        return mEncryptionSharedPreferences.removeEncrypted(uri.toString());
    }
}
