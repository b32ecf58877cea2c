/*
 * Fills in a default terminal tabs setting only when none is stored yet, using "show_always" when
 * the isTablet boolean resource is true and "show_time" otherwise. An existing choice is never
 * overwritten.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;

class TerminalTabsSettingsMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        if (!preferences.contains("terminal_tabs_settings")) {
            if (TorsanoApplication.getAppContext().getResources().getBoolean(R.bool.isTablet)) {
                preferences.edit().putString("terminal_tabs_settings", "show_always").apply();
            } else {
                preferences.edit().putString("terminal_tabs_settings", "show_time").apply();
            }
        }
    }

}
