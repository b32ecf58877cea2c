/*
 * Converts two timer preferences stored as ints into strings, and each conversion runs only if its
 * key exists.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public final class TimerPreferencesMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        migrateSwipeTimer(preferences);
        migratePinCodeTime(preferences);
    }

    private void migrateSwipeTimer(SharedPreferences preferences) {
        String[] values = new String[]{"500", "250", "100", "10", "1"};
        String key = "swipe_timer_serverauditor";
        if (preferences.contains(key)) {
            // The stored int is an index into values, so 0 becomes "500" and 2 becomes "100",
            // while an index outside 0 to 4 throws.
            int index = preferences.getInt(key, 2);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, values[index]);
            editor.apply();
        }
    }

    private void migratePinCodeTime(SharedPreferences preferences) {
        String key = "pin_code_time";
        if (preferences.contains(key)) {
            // The number itself becomes the string, so 5 is stored as "5", overwriting the same
            // key with a String.
            int index = preferences.getInt(key, 5);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, String.valueOf(index));
            editor.apply();
        }
    }
}
