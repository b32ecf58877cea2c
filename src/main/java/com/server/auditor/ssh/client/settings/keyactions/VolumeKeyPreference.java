/*
 * Binds the volume up and down action lists and provides the static helpers that the other
 * key-action settings share. bindAction shows a list's current entry as its summary and registers
 * a change listener; showAction then rewrites that summary from the value about to be saved.
 */
package com.server.auditor.ssh.client.settings.keyactions;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.settings.BaseSettingsPreference;

/**
 * Actions of the volume up and down keys in the terminal ("volumeUp", "volumeDown").
 */
public class VolumeKeyPreference extends BaseSettingsPreference implements Preference.OnPreferenceChangeListener {

    public VolumeKeyPreference(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    @Override
    protected void initPreferences() {
        // The keys must name ListPreferences in the category.
        bindAction(preferenceCategory, "volumeUp", this);
        bindAction(preferenceCategory, "volumeDown", this);
    }

    /**
     * Shows the chosen action as the summary and keeps it up to date.
     */
    static ListPreference bindAction(PreferenceCategory category, String key, Preference.OnPreferenceChangeListener listener) {
        // A key that is absent returns null and fails on the next line, so every caller's key must
        // exist in the category.
        ListPreference preference = category.findPreference(key);
        preference.setSummary(preference.getEntry());
        preference.setOnPreferenceChangeListener(listener);
        return preference;
    }

    /**
     * Uses newValue rather than the stored value, because the change listener runs before the
     * preference saves the new value.
     */
    static void showAction(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // If the values are ["up", "down"] and newValue is "down", index 1 selects entries[1]; an
        // unknown value gives -1 and clears the summary.
        int index = list.findIndexOfValue((String) newValue);
        list.setSummary(index >= 0 ? list.getEntries()[index] : null);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Always returns true, so every choice is saved.
        showAction(preference, newValue);
        return true;
    }
}
