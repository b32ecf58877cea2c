/*
 * Saves the sync-identities toggle into the shared app preferences each time it flips, under a key
 * taken from the activity's string resources.
 */
package com.server.auditor.ssh.client.onboarding;

import android.widget.CompoundButton;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

class SyncIdentitiesCheckListener implements CompoundButton.OnCheckedChangeListener {

    final TrialLoginActivity activity;

    SyncIdentitiesCheckListener(TrialLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() writes in the background, so the handler returns without waiting on disk; the
        // stored value is exactly the new checked state.
        AppSettings.getInstance().getPreferences().edit().putBoolean(
                activity.getString(R.string.settings_key_sync_identities),
                isChecked
        ).apply();
    }
}
