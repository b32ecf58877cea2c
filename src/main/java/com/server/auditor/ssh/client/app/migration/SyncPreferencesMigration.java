package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public final class SyncPreferencesMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        // A sync flag left set by an older version would show a sync that no service runs.
        preferences.edit().remove("sync_in_progress").apply();
    }
}
