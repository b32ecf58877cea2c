/*
 * Writes a preferences file in the old layout, runs a list of migration steps over it and checks
 * the keys and value types that remain. Every step's migrate works on the same SharedPreferences
 * object, so each step sees the file as the earlier steps left it. The assertions cover removed
 * keys, ints rewritten as strings, and values changed on the way.
 */
package com.server.auditor.ssh.client.app.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesMigrationsTest {

    @Test
    public void anOldFormatFileIsBroughtToTheCurrentFormat() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("old", Context.MODE_PRIVATE);
        // commit writes synchronously, so every old value is in place before the first step reads
        // the file.
        preferences.edit()
                .putString("Last Synced Time for bulk", "2019-01-01T00:00:00")
                .putInt("compression_level_new", 0)
                .putString("backspace_key", "ctrl_h")
                .putString("master_password_hash", "abc")
                .putBoolean("sync_in_progress", true)
                .putInt("swipe_timer_serverauditor", 2)
                .putInt("pin_code_time", 5)
                .commit();

        // The steps the runner takes for a file of version 0, in its order, that run without
        // the application's resources.
        PreferencesMigration[] steps = {
                new LastSyncedTimeMigration(), new CompressionLevelMigration(), new BackspaceKeyMigration(),
                new CompressionLevelDefaultMigration(), new SyncPreferencesMigration(),
                new MasterPasswordHashMigration(), new TimerPreferencesMigration()};
        // Each step runs exactly once, in array order, on the shared preferences object; nothing
        // resets the file between steps.
        for (PreferencesMigration step : steps) {
            step.migrate(preferences);
        }

        // These four old keys must be gone entirely, not just hold new values.
        assertFalse(preferences.contains("Last Synced Time for bulk"));
        assertFalse(preferences.contains("backspace_key"));
        assertFalse(preferences.contains("master_password_hash"));
        assertFalse(preferences.contains("sync_in_progress"));
        // Ints became strings; a level stored as 0 is raised to the new default of 2.
        assertEquals("2", preferences.getString("compression_level_new", null));
        // The timer stored as int 2 comes back as the string "100", so this migration changes the
        // value as well as its type. pin_code_time keeps 5 and only changes type.
        assertEquals("100", preferences.getString("swipe_timer_serverauditor", null));
        assertEquals("5", preferences.getString("pin_code_time", null));
    }
}
