/*
 * Deletes both leftover choose-plan experiment keys in one edit, and any key that is already
 * absent is simply skipped.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public final class ChoosePlanExperimentMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        preferences.edit()
                .remove("should_init_choose_plan_experiment")
                .remove("choose_plan_experiment_group")
                .apply();
    }
}
