/*
 * Shows a sync switch that reflects login state and turns switching it on into the
 * trial-registration flow. updateSyncState runs on create and on every resume. When logged in, the
 * switch is locked on. Otherwise it is off and clickable, tapping the bottom layout toggles it,
 * and SyncSwitchListener turns that into a delayed LoginActivity launch. onActivityResult then
 * either continues to TrialLoginActivity or finishes this screen.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

public class SyncActivity extends TransparentStatusBarActivity {
    private Switch syncSwitch;
    private ConstraintLayout bottomLayout;

    private void updateSyncState() {
        if (syncSwitch != null) {
            if (AppSettings.getInstance().isLoggedIn()) {
                syncSwitch.setChecked(true);
                syncSwitch.setClickable(false);
                // Removing the click listener stops the bottom area from toggling a locked switch.
                bottomLayout.setOnClickListener(null);
            } else {
                syncSwitch.setChecked(false);
                syncSwitch.setClickable(true);
                // Reinstalled on every resume while logged out. Resetting the switch to false
                // never starts registration, because the listener acts only on true.
                syncSwitch.setOnCheckedChangeListener(new SyncSwitchListener(this));

                bottomLayout.setOnClickListener(view -> {
                    syncSwitch.setChecked(!syncSwitch.isChecked());
                });
            }
        }
    }

    @Override
    protected int getStatusBarTheme() {
        super.getStatusBarTheme();
        // The base value is discarded; this screen always uses theme 1.
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 comes from the registration launch and code 4 from TrialLoginActivity, and both
        // are handled alike. Result 2 requires non-null data: its name and password extras are
        // passed on, onboarding is marked done, and TrialLoginActivity is started with code 4 so
        // its result returns here. Result 1 closes this screen.
        if (requestCode == 3 || requestCode == 4) {
            if (resultCode == 2) {
                Intent i = new Intent(this, TrialLoginActivity.class);
                i.putExtra(TrialLoginActivity.nameExtra, data.getStringExtra(TrialLoginActivity.nameExtra));
                i.putExtra(TrialLoginActivity.passwordExtra, data.getStringExtra(TrialLoginActivity.passwordExtra));
                AppSettings.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.onboardingKey, true).apply();
                startActivityForResult(i, 4);
            }
            if (resultCode == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        syncSwitch = findViewById(R.id.switch_sync);
        bottomLayout = findViewById(R.id.bottom_layout);

        updateSyncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSyncState();
    }


}
