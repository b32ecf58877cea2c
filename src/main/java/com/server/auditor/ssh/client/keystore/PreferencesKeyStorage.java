/*
 * Keeps byte values in the given AppPreferences as Base64 text and reads them back. initialize
 * does nothing, so an instance is usable right after construction.
 */
package com.server.auditor.ssh.client.keystore;

import android.util.Base64;

import com.server.auditor.ssh.client.app.AppPreferences;

public final class PreferencesKeyStorage extends SecureStorage {
    private final AppPreferences repository;

    public PreferencesKeyStorage(AppPreferences appPreferences) {
        this.repository = appPreferences;
    }

    public void initialize() {
    }

    @Override
    public AppPreferences getRepository() {
        return this.repository;
    }

    private final String encodeBase64(byte[] input) {
        // Flag 2 is Base64.NO_WRAP, so the stored string has no line breaks.
        String encodeToString = Base64.encodeToString(input, 2);
        return encodeToString;
    }

    private final byte[] decodeBase64(String input) {
        byte[] decode = Base64.decode(input, 2);
        return decode;
    }

    @Override
    public void put(String key, byte[] value) {
        // apply() commits the change asynchronously.
        getRepository().edit().putString(key, encodeBase64(value)).apply();
    }

    @Override
    public byte[] get(String key, byte[] defaultValue) {
        String string = getRepository().getString(key, "");
        // A missing key and an empty stored string both give defaultValue.
        if ((string == null || string.length() == 0 ? 1 : 0) != 0) {
            return defaultValue;
        }
        try {
            return decodeBase64(string);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    @Override
    public void remove(String key) {
        getRepository().edit().remove(key).apply();
    }
}
