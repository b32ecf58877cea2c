/*
 * Timer task that, on the timer's own thread, starts LoginActivity for trial registration with
 * future_type 117 and request code 3; SyncActivity.onActivityResult handles the result.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;

import java.util.TimerTask;

class RegistrationTrialTask extends TimerTask {
    final SyncSwitchListener owner;

    RegistrationTrialTask(SyncSwitchListener syncSwitchListener) {
        owner = syncSwitchListener;
    }

    @Override
    public void run() {
        Intent i = new Intent(owner.activity.getApplicationContext(), LoginActivity.class);
        i.setAction("sa_action_registration_for_trial");
        i.putExtra("future_type", 117);
        owner.activity.startActivityForResult(i, 3);
    }
}
