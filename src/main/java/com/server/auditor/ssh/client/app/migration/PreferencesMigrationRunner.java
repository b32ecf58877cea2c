/*
 * Brings stored preferences up to date by running, in array order, each migration not yet applied,
 * and then wraps the preferences in a SharedPrefsRepository.
 */
package com.server.auditor.ssh.client.app.migration;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;

public final class PreferencesMigrationRunner {

    /**
     * An entry's position is its version number, because preferences_version counts the steps
     * already applied. New steps must therefore be appended, since inserting or reordering entries
     * would skip or repeat steps on upgraded installs.
     */
    private static final PreferencesMigration[] migrations = new PreferencesMigration[]{
            new LastSyncedTimeMigration(),
            new CompressionLevelMigration(),
            new FontTerminalMigration(),
            new TerminalTabsSettingsMigration(),
            new BackspaceKeyMigration(),
            new CompressionLevelDefaultMigration(),
            new PurchaseFlowAbTypeMigration(),
            new SharedPreferencesApiMigration(),
            new SyncPreferencesMigration(),
            new MasterPasswordHashMigration(),
            new ProxyPreferencesMigration(),
            new ChoosePlanExperimentMigration(),
            new TimerPreferencesMigration()
    };

    public static AppPreferences migrate(AppPreferences appPreferences) {
        int startFromVersion = appPreferences.getInt("preferences_version", 0);

        // For example, a stored version of 10 runs indexes 10 to 12 and then stores 13, while a
        // fresh install starts at 0 and runs all thirteen steps.
        if (startFromVersion != migrations.length) {
            for (int i = startFromVersion; i < migrations.length; ++i) {
                migrations[i].migrate(appPreferences);
            }
            appPreferences.edit().putInt("preferences_version", migrations.length).apply();
        }

        return new SharedPrefsRepository(appPreferences);
    }

}
