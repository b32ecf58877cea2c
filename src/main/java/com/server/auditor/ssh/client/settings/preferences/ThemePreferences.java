/*
 * A single list preference chooses the app theme, and its summary shows the stored theme value,
 * with "Light" as the default. A change is saved by hand, applied through AppSettings and shown in
 * the summary. If the host is the navigation drawer activity, the theme-changed flag is set and
 * that activity is recreated so the new theme takes effect. The listener returns false because it
 * has already persisted the value itself.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;

public class ThemePreferences extends BaseSettingsPreference implements Preference.OnPreferenceChangeListener {

    private ListPreference themeList;

    public ThemePreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initThemeList() {
        themeList = (ListPreference) findPreferenceByResId(R.string.settings_key_theme);
        // The summary shows the raw stored string, which is the list's value rather than its
        // display entry.
        themeList.setSummary(preferences
                .getString(context.getString(R.string.settings_key_theme),
                        "Light"));
        themeList.setOnPreferenceChangeListener(this);
    }

    @Override
    public void initPreferences() {
        initThemeList();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == themeList) {
            preferences
                    .edit()
                    .putString(preference.getKey(), (String) newValue)
                    .apply();
            ((ListPreference) preference).setValue((String) newValue);
            AppSettings.getInstance().setTheme((String) newValue);
            themeList.setSummary((String) newValue);
            // The check compares the exact class name, so a subclass does not match, and the cast
            // and recreate that follow run only for that activity class.
            if ("com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity".equals(context.getClass().getName())) {
                AppSettings.setThemeChanged(true);
                ((SshNavigationDrawerActivity) context).recreate();
            }
        }
        return false;
    }
}
