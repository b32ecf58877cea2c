/*
 * Raises the compression level from "0" to "2". A missing key also reads as "0" and so is set to
 * "2", while any other stored level is kept.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public class CompressionLevelDefaultMigration implements PreferencesMigration {

    private final String key = "compression_level_new";

    @Override
    public void migrate(SharedPreferences preferences) {
        String compressionLevelDefault = String.valueOf(0);
        String compressionLevelUpdated = String.valueOf(2);

        if (preferences.getString(key, compressionLevelDefault).equals(compressionLevelDefault)) {
            preferences.edit().putString(key, compressionLevelUpdated).apply();
        }
    }
}
