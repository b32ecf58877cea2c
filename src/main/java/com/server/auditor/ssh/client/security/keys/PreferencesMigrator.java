/*
 * Runs each pending PreferencesMigration once. The count already applied is stored under
 * "preferences_version" in the encryption repository, which is passed as the legacy side of each
 * migration.
 */
package com.server.auditor.ssh.client.security.keys;

import com.server.auditor.ssh.client.app.AppPreferences;

public final class PreferencesMigrator {
    public static final Companion Companion = new Companion();
    private static final String PREFERENCES_VERSION = "preferences_version";
    private final AppPreferences encryptionRepository;
    private final AppPreferences mainRepository;
    private final PreferencesMigration[] migrations = {new LegacyKeyMigrator()};

    public static final class Companion {
        private Companion() {
        }
    }

    public PreferencesMigrator(AppPreferences encryptionKeyValueRepository, AppPreferences mainKeyValueRepository) {
        this.encryptionRepository = encryptionKeyValueRepository;
        this.mainRepository = mainKeyValueRepository;
    }

    public final void runMigrations() {
        int startPrefVersion = this.encryptionRepository.getInt(PREFERENCES_VERSION, 0);
        PreferencesMigration[] preferencesMigrationArr = this.migrations;
        // A stored 0 with one migration runs LegacyKeyMigrator and then stores 1. A stored value
        // above the length runs nothing but is overwritten with the length.
        if (startPrefVersion != preferencesMigrationArr.length) {
            int length = preferencesMigrationArr.length;
            for (int i = startPrefVersion; i < length; i++) {
                this.migrations[i].migrate(this.encryptionRepository, this.mainRepository);
            }
            // The version is saved only after every step finishes, so if a step throws, all
            // pending steps run again on the next call.
            this.encryptionRepository.edit().putInt(PREFERENCES_VERSION, this.migrations.length).apply();
        }
    }
}
