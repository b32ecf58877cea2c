/*
 * Resets fontTerminal to the first entry of the FontValues resource array when the stored font is
 * no longer listed. A missing key reads as that first entry, so nothing is written.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;

import java.util.Arrays;
import java.util.List;

public class FontTerminalMigration implements PreferencesMigration {
    @Override
    public void migrate(SharedPreferences preferences) {
        List<String> fontValues = Arrays.asList(TorsanoApplication.getAppContext().getResources().getStringArray(R.array.FontValues));
        if (!fontValues.contains(preferences.getString("fontTerminal", fontValues.get(0)))) {
            preferences.edit().putString("fontTerminal", fontValues.get(0)).apply();
        }
    }
}
