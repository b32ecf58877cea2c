/*
 * Keeps two checkbox settings for the session notification. Toggling the main checkbox starts or
 * stops the SessionManager foreground mode, resets the expanded option to unchecked and enables
 * that option only while the main one is on. The change listener sets each checkbox's state itself
 * and then returns false, so the framework does not apply the new value a second time.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;

public class NotificationPreferences extends BaseSettingsPreference implements
        Preference.OnPreferenceChangeListener {

    private CheckBoxPreference notificationItem;
    private CheckBoxPreference expandedNotificationItem;

    public NotificationPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    private void initExpandedNotificationItem() {
        expandedNotificationItem = (CheckBoxPreference)
                findPreferenceByResId(R.string.settings_key_expanded_notification);
        expandedNotificationItem.setOnPreferenceChangeListener(this);
    }

    private void initNotificationItem() {
        notificationItem = (CheckBoxPreference)
                findPreferenceByResId(R.string.settings_key_notification);
        notificationItem.setOnPreferenceChangeListener(this);
    }

    @Override
    public void initPreferences() {
        initNotificationItem();
        initExpandedNotificationItem();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast holds because this listener is registered only on the two CheckBoxPreference
        // items found in initPreferences.
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        checkBoxPreference.setChecked((Boolean) newValue);

        if (preference == notificationItem) {
            // The expanded option is cleared on every change of the main switch, both on and off,
            // and stays disabled while notifications are off.
            expandedNotificationItem.setChecked(false);
            expandedNotificationItem.setEnabled((Boolean) newValue);
            if ((Boolean) newValue) {
                // Turning the main switch on moves the session manager into the foreground, and
                // turning it off stops that foreground state.
                SessionManager.getInstance().startForeground();
            } else {
                SessionManager.getInstance().stopForeground();
            }
        }
        return false;
    }
}
