/*
 * Passes every checked-state change of the backspace checkbox to the layout's setBackspaceType,
 * which stores it in the host edit model.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.widget.CompoundButton;

class BackspaceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackspaceTypeEditorLayout layout;

    BackspaceCheckListener(BackspaceTypeEditorLayout backspaceTypeEditorLayout) {
        layout = backspaceTypeEditorLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        layout.setBackspaceType(isChecked);
    }
}
