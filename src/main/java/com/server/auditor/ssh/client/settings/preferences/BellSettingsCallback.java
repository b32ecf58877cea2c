/*
 * Receives the bell choices from BellSettingsDialog, stores them as three booleans and rewrites
 * the bell preference summary to match. TerminalSettings creates one per dialog and reads the same
 * keys at startup to build the first summary.
 */
package com.server.auditor.ssh.client.settings.preferences;

import androidx.preference.Preference;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.dialog.BellSettingsDialog;

class BellSettingsCallback implements BellSettingsDialog.OnBellChangedListener {

        final Preference preference;
        final TerminalSettings terminalSettings;

        BellSettingsCallback(TerminalSettings terminalSettings, Preference preference) {
            this.terminalSettings = terminalSettings;
            this.preference = preference;
        }

        @Override
        public void onSettingsChanged(boolean enabled, boolean vibration, boolean sound) {
            // apply writes in the background. The keys must stay the ones initBellSettings reads,
            // or the summary shown after a restart would differ from this one.
            AppSettings.getInstance().getPreferences().edit()
                    .putBoolean("bell_settings", enabled)
                    .putBoolean("bell_vibration", vibration)
                    .putBoolean("bell_sound", sound)
                    .apply();

            // Disabled wins over the other flags: enabled=false with vibration=true and sound=true
            // still shows the disabled summary. On booleans, & evaluates both sides but gives the
            // same result as &&.
            if (enabled) {
                if (vibration & sound) {
                    preference.setSummary(R.string.settings_bell_vibration_and_sound);
                }
                else {
                    if (vibration) {
                        preference.setSummary(R.string.settings_bell_vibration);
                    }
                    else if (sound) {
                        preference.setSummary(R.string.settings_bell_sound);
                    }
                    else {
                        preference.setSummary(R.string.settings_bell_none);
                    }
                }
            } else {
                preference.setSummary(R.string.settings_bell_disabled);
            }
        }
    }
