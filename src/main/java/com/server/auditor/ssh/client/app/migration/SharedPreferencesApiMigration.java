/*
 * Marks the preferences as API-migrated when SA_KEY is missing or empty, while a non-empty SA_KEY
 * leaves the flag as it was.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SharedPreferencesApiMigration implements PreferencesMigration {

    private final String storageKey = "SA_KEY";
    private final String migratedFlagKey = "sharedPreferencesIsAPIMigrated";

    @Override
    public void migrate(SharedPreferences preferences) {
        if (TextUtils.isEmpty(preferences.getString(storageKey, ""))) {
            preferences.edit().putBoolean(migratedFlagKey, true).apply();
        }
    }
}
