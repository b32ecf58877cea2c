/*
 * Saves the enabled state reported by the dialog under the settings_two_factor_enabled preference,
 * then refreshes the layout's status text, which reads that same key.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

class PreferenceStatusListener implements TwoFactorDialog.StatusListener {
    final UserProfile2faLayout layout;

    PreferenceStatusListener(UserProfile2faLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onStatusChanged(boolean enabled) {
        layout.preferences.edit().putBoolean("settings_two_factor_enabled", enabled).apply();
        layout.updateStatus();
    }
}
