/*
 * Controls the fingerprint gesture switch and the four direction actions in one preference
 * category. initPreferences binds each direction list so its summary follows the chosen action,
 * and it enables the lists only when the switch is on. Turning the switch on does not change it
 * directly: with a Navigator set, the accessibility settings are opened instead, and
 * applyFingerprintState is the entry point that sets the switch and the lists from outside.
 * Turning it off, or turning it on with no Navigator, applies the new state at once.
 */
package com.server.auditor.ssh.client.settings.keyactions;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;

/**
 * Fingerprint swipe actions in the terminal. The gestures arrive through the app's accessibility
 * service, so turning them on opens the system's accessibility settings (request code 1007).
 */
public class FingerprintPreferences extends BaseSettingsPreference implements Preference.OnPreferenceChangeListener {

    /**
     * Implemented by the host screen so this class can start an activity for a result without
     * holding a Fragment or Activity.
     */
    public interface Navigator {
        void startActivityForResult(Intent intent, int contextId);
    }

    /**
     * Preference keys of the four direction lists; each must exist in the category as a
     * ListPreference.
     */
    private static final String[] DIRECTIONS = {"fingerprintUp", "fingerprintDown", "fingerprintLeft", "fingerprintRight"};

    private CheckBoxPreference enableItem;
    private Navigator navigator;

    public FingerprintPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void initPreferences() {
        // The switch must exist in the category under this key, because it is used without a null
        // check.
        enableItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_fingerprint_enable);
        enableItem.setOnPreferenceChangeListener(this);
        for (String key : DIRECTIONS) {
            // bindAction registers this object as listener, so direction changes reach the shared
            // branch of onPreferenceChange.
            VolumeKeyPreference.bindAction(preferenceCategory, key, this).setEnabled(enableItem.isChecked());
        }
    }

    /**
     * Follows whether the gesture service is on: the switch and the four actions.
     */
    public void applyFingerprintState(boolean enabled) {
        enableItem.setChecked(enabled);
        for (String key : DIRECTIONS) {
            // Looks up each direction by key on every call; a missing key would fail here.
            preferenceCategory.findPreference(key).setEnabled(enabled);
        }
    }

    /**
     * Enables every preference in the category, the switch included, regardless of its checked
     * state.
     */
    public void enableAllPreferences() {
        for (int i = 0; i < preferenceCategory.getPreferenceCount(); i++) {
            preferenceCategory.getPreference(i).setEnabled(true);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == enableItem) {
            // Returning false rejects the change, so the switch stays off while the system
            // settings are open.
            if ((Boolean) newValue && navigator != null) {
                navigator.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1007);
                return false;
            }
            // Disabling, or enabling with no Navigator set, takes effect at once: the lists follow
            // the new value and the change is accepted.
            applyFingerprintState((Boolean) newValue);
            return true;
        }
        // Any other preference reaching here is one of the direction lists.
        VolumeKeyPreference.showAction(preference, newValue);
        return true;
    }
}
