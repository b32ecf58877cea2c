/*
 * Keeps a set of passwords for each key, storing key ids and passwords as Base64 strings under a
 * preference name with the "key_" prefix. A password saved without remember lives only in an
 * in-memory cache, while remembered ones are written to SharedPreferences as a string set.
 * getPasswords first turns an older single-string entry into a one-element set, then reads the
 * stored set and falls back to the cache.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PasswordStore {
    private final SharedPreferences preferences;
    /**
     * In-memory sets by preference name; they hold passwords that are not persisted and mirror
     * persisted ones added through updateEntry.
     */
    private final Map<String, Set<String>> cache;

    public PasswordStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.cache = new HashMap<>();
    }

    public Set<byte[]> getPasswords(byte[] keyId) {
        // Example: key id bytes {1, 2} give the name "key_AQI=".
        String passwordId = "key_" + encodeKey(keyId);

        // Migrate old style passwords
        Object entry = preferences.getAll().get(passwordId);
        // getStringSet would throw ClassCastException on a String value, so the value is rewritten
        // as a set first; apply updates memory at once, so the read below sees it.
        if (entry instanceof String) {
            Set<String> newSet = new HashSet<>();
            newSet.add((String) entry);
            preferences.edit().putStringSet(passwordId, newSet).apply();
        }

        // A persisted set wins over the cache; when nothing is stored, the cached set is decoded
        // instead, and it is created empty if missing.
        return decodeSet(preferences.getStringSet(passwordId, getCachedSet(passwordId)));
    }

    /**
     * The first updateEntry call clears both the stored entry and the cached set, so the key ends
     * with only the new password: a cache of {A} saved with B leaves {B}. An empty password only
     * removes the entry.
     */
    public void savePassword(byte[] keyId, byte[] password, boolean remember) {
        // The new password is persisted when the user asks, or when the entry was already persisted.
        boolean keep = remember || preferences.contains("key_" + encodeKey(keyId));

        // Remove the entry if present
        updateEntry(keyId, new byte[0], true);

        // Add the entry back.
        updateEntry(keyId, password, keep);
    }

    // Returns the cached set for this entry, creating it when missing.
    private Set<String> getCachedSet(String passwordId) {
        Set<String> ourSet = cache.get(passwordId);
        if (ourSet == null) {
            ourSet = new HashSet<>();
            cache.put(passwordId, ourSet);
        }
        return ourSet;
    }

    private void updateEntry(byte[] keyId, byte[] password, boolean keep) {
        String passwordId = "key_" + encodeKey(keyId);
        SharedPreferences.Editor editor = preferences.edit();
        // A zero-length password is the removal signal that savePassword uses.
        if (password.length > 0) {
            // Save the entry
            String passwordBase64 = encodeKey(password);
            Set<String> ourSet = getCachedSet(passwordId);
            ourSet.add(passwordBase64);
            // Without keep, the stored entry is removed but the password stays in the cache, so
            // getPasswords still returns it for this PasswordStore instance.
            if (keep) {
                editor.putStringSet(passwordId, ourSet);
            } else {
                editor.remove(passwordId);
            }
        } else {
            // Remove the entry
            cache.remove(passwordId);
            editor.remove(passwordId);
        }
        editor.apply();
    }

    private static Set<byte[]> decodeSet(Set<String> set) {
        Set<byte[]> ret = new HashSet<>();
        for (String key : set) {
            ret.add(decodeKey(key));
        }
        return ret;
    }

    private static String encodeKey(byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    private static byte[] decodeKey(String keyBase64) {
        // A null string yields a null entry instead of reaching Base64.decode.
        if (keyBase64 == null) {
            return null;
        }
        return Base64.decode(keyBase64, Base64.NO_WRAP);
    }
}
