/*
 * Copies each checked change of the checkbox it is attached to into the shared vibrationEnabled
 * flag.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.widget.CompoundButton;

class FirstCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BellSettingsDialog state;

    FirstCheckListener(BellSettingsDialog state) {

        this.state = state;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        state.vibrationEnabled = isChecked;
    }
}
