/*
 * Deletes the stored master_password_hash key unconditionally, and an absent key makes the removal
 * a no-op.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public final class MasterPasswordHashMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        preferences.edit()
                .remove("master_password_hash")
                .apply();
    }
}
