/*
 * Copies each checked change of the checkbox it is attached to into the shared soundEnabled flag,
 * which is passed on when the settings are confirmed.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.widget.CompoundButton;

class SecondCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BellSettingsDialog state;

    SecondCheckListener(BellSettingsDialog state) {
        this.state = state;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        state.soundEnabled = isChecked;
    }
}
