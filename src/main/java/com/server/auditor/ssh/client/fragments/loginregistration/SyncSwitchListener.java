/*
 * Switch listener that, only when the switch turns on, schedules a RegistrationTrialTask 250 ms
 * later on a new Timer; turning it off does nothing.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.widget.CompoundButton;

import java.util.Timer;

class SyncSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SyncActivity activity;

    SyncSwitchListener(SyncActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            new Timer().schedule(new RegistrationTrialTask(this), 250);
        }
    }
}
