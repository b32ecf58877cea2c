/*
 * Toggles the backspace checkbox when its container row is tapped, so the tap reaches the model
 * through the checkbox's change listener.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
    final BackspaceTypeEditorLayout layout;

    BackspaceClickListener(BackspaceTypeEditorLayout backspaceTypeEditorLayout) {
        layout = backspaceTypeEditorLayout;
    }

    @Override
    public void onClick(View view) {
        layout.backspaceCheckBox.setChecked(!layout.backspaceCheckBox.isChecked());
    }
}
