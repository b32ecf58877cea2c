/*
 * Applies the master switch: it stores the new state in enabled, enables or disables both
 * sub-checkboxes, and then rereads their checked states.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.widget.CompoundButton;

class MasterCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BellSettingsDialog state;
    MasterCheckListener(BellSettingsDialog state) {
        this.state = state;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        state.enabled = isChecked;
        state.vibrationCheckBox.setEnabled(isChecked);
        state.soundCheckBox.setEnabled(isChecked);

        // The flags are reread rather than cleared, so turning the master switch off and on keeps
        // the earlier sub-choices.
        state.vibrationEnabled = state.vibrationCheckBox.isChecked();
        state.soundEnabled = state.soundCheckBox.isChecked();
    }
}
