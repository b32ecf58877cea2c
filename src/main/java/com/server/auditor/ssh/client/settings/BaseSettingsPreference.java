/*
 * Base for objects that each manage the preferences inside one settings category. The constructor
 * stores the context and category, fetches the shared app preferences and then runs the subclass
 * hook. Subclasses use the helpers to validate and persist integer text and to find preferences by
 * key.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Context;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

public abstract class BaseSettingsPreference {

    protected final Context context;
    public final AppPreferences preferences;
    protected final PreferenceCategory preferenceCategory;

    protected BaseSettingsPreference(Context context, PreferenceCategory preferenceCategory) {
        this.context = context;
        this.preferenceCategory = preferenceCategory;
        this.preferences = AppSettings.getInstance().getPreferences();
        // initPreferences runs inside this constructor, before any subclass field initializers or
        // constructor body, so it must not rely on subclass fields.
        initPreferences();
    }

    protected abstract void initPreferences();

    protected void refreshSummary(ListPreference preference) {
        preference.setSummary(preference.getEntry());
    }

    /**
     * Parses newValue, which must be a String, as an int. It saves the value as text under the
     * preference's key only if it lies in the inclusive range min..max; for min 1 and max 10, "05"
     * is saved as "5". Empty, non-numeric or out-of-range text shows a toast and returns false
     * with nothing stored.
     */
    protected boolean saveIntInRange(Preference preference, Object newValue, int min, int max, int textWithSummaryRes) {
        String currentValueText = (String) newValue;
        if (currentValueText.length() == 0) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }
        int currentValue = 0;
        try {
            currentValue = Integer.parseInt(currentValueText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }
        if (currentValue < min || currentValue > max) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }
        preferences.edit().putString(preference.getKey(), Integer.toString(currentValue)).apply();
        // The summary format resource must take one string argument, which is filled with the
        // saved number.
        preference.setSummary(String.format(context.getString(textWithSummaryRes), Integer.toString(currentValue)));
        return true;
    }

    /**
     * The key is resolved from the resource and searched for only within this category.
     */
    protected Preference findPreferenceByResId(int resId) {
        return preferenceCategory.findPreference(context.getString(resId));
    }
}
