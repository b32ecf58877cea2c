/*
 * Reads and removes encrypted values in the default shared preferences, decrypting them with the
 * local key through StringEncryptor. Each value is stored under the caller's key with "encryption"
 * appended.
 */
package com.server.auditor.ssh.client.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceEncryptor extends StringEncryptor {
    private Context context;
    private SharedPreferences preferences;

    public PreferenceEncryptor(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public String getDecryptedString(String key, String defaultValue) {
        String encrypted = preferences.getString(key + "encryption", defaultValue);
        if (TextUtils.isEmpty(encrypted)) {
            // A missing or empty value is returned as it is, without decrypting; with a null
            // default this is null.
            return encrypted;
        }
        return decryptString(encrypted, context);
    }

    public boolean removeEncrypted(String key) {
        // commit writes synchronously and returns whether the write succeeded.
        return preferences.edit().remove(key + "encryption").commit();
    }
}
