/*
 * Handles the keyboard action on the managers email field. On a qualifying action it drops focus,
 * and if the field has text it passes the view model's value to the fragment's invite callback.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

final class EmailEditorActionListener implements TextView.OnEditorActionListener {
    final TeamCreationFragment owner;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only a missing key event or its ACTION_DOWN (action 0) is handled, so the matching
        // key-up returns false instead of submitting twice.
        if (event == null || event.getAction() == 0) {
            // A nonzero action ID passes only if it shares a bit with 6; an ID of 0 always passes.
            if ((actionId & 6) == 0 && actionId != 0) {
                return false;
            }
            textView.clearFocus();
            TextInputEditText emailField = (TextInputEditText) this.owner.requireView().findViewById(ViewIds.managers_email_field);
            Intrinsics.checkNotNullExpressionValue(emailField, "managers_email_field");
            Editable text = emailField.getText();
            if ((text == null || text.length() == 0 ? 1 : 0) == 0) {
                TeamInviteCallback teamCreationInterface = this.owner.getTeamCreationInterface();
                if (teamCreationInterface != null) {
                    teamCreationInterface.onEmailSubmitted(this.owner.getViewModel().getValue());
                }
            }
            return true;
        }
        return false;
    }

    EmailEditorActionListener(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }
}
