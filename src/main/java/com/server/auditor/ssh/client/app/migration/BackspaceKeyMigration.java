/*
 * Drops the obsolete backspace_key preference, and when the key is absent the removal changes
 * nothing.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public class BackspaceKeyMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        preferences.edit().remove("backspace_key").apply();
    }
}
