/*
 * Binds the shake action list so its summary always shows the chosen entry, reusing the helpers of
 * VolumeKeyPreference.
 */
package com.server.auditor.ssh.client.settings.keyactions;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.settings.BaseSettingsPreference;

/**
 * Action of shaking the device in the terminal ("shake_action") and how hard the shake must be
 * ("shake_sensitivity", 1 to 100).
 */
public class ShakeActionPreference extends BaseSettingsPreference implements Preference.OnPreferenceChangeListener {

    public ShakeActionPreference(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    @Override
    protected void initPreferences() {
        // Sets the current summary and routes later changes to onPreferenceChange below.
        VolumeKeyPreference.bindAction(preferenceCategory, "shake_action", this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Updates the summary from the new value, then accepts the change.
        VolumeKeyPreference.showAction(preference, newValue);
        return true;
    }
}
