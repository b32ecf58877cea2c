/*
 * Removes the bulk last-synced time only if it is stored, because the contains check skips the
 * edit when the key is absent.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public class LastSyncedTimeMigration implements PreferencesMigration {
    @Override
    public void migrate(SharedPreferences preferences) {
        if (preferences.contains("Last Synced Time for bulk")) {
            preferences.edit().remove("Last Synced Time for bulk").apply();
        }
    }
}
