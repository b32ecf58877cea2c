/*
 * Turns an Integer compression_level_new value into its string form, so 2 becomes "2", and drops
 * the bulk last-synced time in the same edit.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

import java.util.Map;

public class CompressionLevelMigration implements PreferencesMigration {
    @Override
    public void migrate(SharedPreferences preferences) {
        if (preferences.contains("compression_level_new")) {
            // getAll is used because getString would throw ClassCastException on a stored Integer,
            // and a value that is already a String is left alone.
            Map<String, ?> map = preferences.getAll();
            if (map.get("compression_level_new") instanceof Integer) {
                Object obj = map.get("compression_level_new");
                if (obj instanceof Integer) {
                    int temp = (Integer) obj;
                    preferences
                            .edit()
                            .remove("Last Synced Time for bulk")
                            .putString("compression_level_new", String.valueOf(temp))
                            .apply();
                }
            }
        }
    }
}
