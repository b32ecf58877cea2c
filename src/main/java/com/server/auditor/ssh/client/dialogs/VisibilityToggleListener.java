/*
 * Shows the text field while the compound button is checked and hides it when unchecked.
 */
package com.server.auditor.ssh.client.dialogs;

import android.widget.CompoundButton;
import android.widget.EditText;

    class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
        final SftpDialogHelper host;
        final EditText textField;

        VisibilityToggleListener(SftpDialogHelper host, EditText textField) {
            this.host = host;
            this.textField = textField;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
                // 0 is View.VISIBLE and 8 is View.GONE, so the hidden field also gives up its
                // layout space.
                this.textField.setVisibility(0);
            } else {
                this.textField.setVisibility(8);
            }

        }
    }
