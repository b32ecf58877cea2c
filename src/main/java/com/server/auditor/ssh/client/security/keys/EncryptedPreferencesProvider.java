/*
 * Wraps the private "torsano_key_storage" SharedPreferences file, opened through the given
 * context, in a SharedPrefsRepository. Companion has no members beyond its private constructor.
 */
package com.server.auditor.ssh.client.security.keys;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;

/**
 * Creates repository from the key storage shared preferences file.
 *
 */
public final class EncryptedPreferencesProvider implements RepositoryProvider {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public AppPreferences createRepository(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("torsano_key_storage", 0);
        return new SharedPrefsRepository(sharedPreferences);
    }
}
