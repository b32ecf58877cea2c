/*
 * Wires up the connection category of the settings screen. Each preference is looked up, given a
 * summary from stored values and hooked to this object as its change or click listener. Numeric
 * keep-alive values are edited through EditNumberDialog, which receives this object as its change
 * listener; saveIntInRange in onPreferenceChange stores them with their bounds. Every listener
 * returns false, so the framework does not persist changes itself, and each branch stores and
 * shows the new value explicitly.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;
import com.server.auditor.ssh.client.settings.EditNumberDialog;

public class ConnectionSettings extends BaseSettingsPreference
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference keepAliveIntervalPref;
    private Preference keepAliveMaxCountPref;
    private CheckBoxPreference detectOsPref;
    private CheckBoxPreference parseHistoryPref;
    private ListPreference backgroundTimeoutPref;

    public ConnectionSettings(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initBackgroundTimeout() {
        backgroundTimeoutPref = (ListPreference) findPreferenceByResId(R.string.settings_key_background_timeout);
        refreshSummary(backgroundTimeoutPref);
        backgroundTimeoutPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
    }

    private void initKeepAliveInterval() {
        keepAliveIntervalPref = findPreferenceByResId(R.string.settings_key_keep_alive_interval);
        // Falls back to 60 when nothing is stored, so a fresh install shows the seconds format
        // filled with 60.
        keepAliveIntervalPref.setSummary(String.format(context.getString(
                R.string.settings_summary_format_seconds),
                preferences.getString("keep_alive_interval", String.valueOf(60))));
        keepAliveIntervalPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    private void initKeepAliveMaxCount() {
        keepAliveMaxCountPref = findPreferenceByResId(R.string.settings_key_keep_alive_max_count);
        // Shows the raw count, or 1 if unset, with no unit format, unlike the interval.
        keepAliveMaxCountPref.setSummary(preferences.getString("keep_alive_max_count", String.valueOf(1)));
        keepAliveMaxCountPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    private void initDetectOs() {
        detectOsPref = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_detect_os);
        detectOsPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
    }

    private void initParseHistory() {
        parseHistoryPref = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_parse_history);
        parseHistoryPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
        // Pro mode decides whether the checkbox appears at all. Outside pro mode it is removed
        // from the category, though the field still holds it.
        if (AppSettings.getInstance().isProMode()) {
            preferenceCategory.addPreference(parseHistoryPref);
        } else {
            preferenceCategory.removePreference(parseHistoryPref);
        }
    }
    
    @Override
    public void initPreferences() {
        // Must run before any callback arrives. The listeners compare the incoming preference by
        // identity with these fields, and a preference whose field is still null matches no
        // branch.
        initKeepAliveInterval();
        initKeepAliveMaxCount();
        initDetectOs();
        initParseHistory();
        initBackgroundTimeout();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference == keepAliveIntervalPref) {
            // Interval values are stored within 0 to Integer.MAX_VALUE and shown in the seconds
            // format. The count branch below uses a lower bound of 1 and the plain summary format.
            saveIntInRange(keepAliveIntervalPref, o,
                    0,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_format_seconds);
        } else if (preference == keepAliveMaxCountPref) {
            saveIntInRange(keepAliveMaxCountPref, o,
                    1,
                    Integer.MAX_VALUE,
                    R.string.settings_summary_default);
        } else if (preference == detectOsPref) {
            boolean detectOs = (boolean) o;
            // Because this method returns false, the framework leaves the checkbox as it was, so
            // the new state is set here.
            detectOsPref.setChecked(detectOs);
        } else if (preference == backgroundTimeoutPref) {

            preferences.edit().putString(preference.getKey(), (String) o).apply();

            ((ListPreference) preference).setValue((String) o);
            // getEntry gives the display label for the value just set, so setValue has to come
            // first.
            preference.setSummary(((ListPreference) preference).getEntry());
        }

        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == keepAliveIntervalPref) {
            // Dialog bounds are 1 to Integer.MAX_VALUE with default 60; the max-count dialog below
            // uses the same bounds with default 1.
            EditNumberDialog dialog = new EditNumberDialog(
                    context,
                    preference,
                    R.string.settings_seconds,
                    1,
                    Integer.MAX_VALUE,
                    60);
            dialog.setChangeListener(this);
            dialog.show();
        } else if (preference == keepAliveMaxCountPref) {
            EditNumberDialog dialog = new EditNumberDialog(
                    context,
                    preference,
                    R.string.settings_tries,
                    1,
                    Integer.MAX_VALUE,
                    1);
            dialog.setChangeListener(this);
            dialog.show();
        }

        return false;
    }
}
