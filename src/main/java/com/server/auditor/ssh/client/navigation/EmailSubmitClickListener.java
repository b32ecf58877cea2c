/*
 * Submit button handler for the managers email field. When the field is non-empty it records an
 * invitation-sent event with ByOwnerFlag.NO and hands the view model's value, not the raw field
 * text, to the invite callback.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import kotlin.jvm.internal.Intrinsics;

final class EmailSubmitClickListener implements View.OnClickListener {
    final TeamCreationFragment owner;

    @Override
    public final void onClick(View view) {
        TextInputEditText emailField = (TextInputEditText) this.owner.requireView().findViewById(ViewIds.managers_email_field);
        Intrinsics.checkNotNullExpressionValue(emailField, "managers_email_field");
        Editable text = emailField.getText();
        boolean isEmpty = true;
        if (!(text == null || text.length() == 0)) {
            isEmpty = false;
        }
        // Null or empty text does nothing, so a blank submit is not tracked.
        if (!isEmpty) {
            ActiveSessions.getInstance().trackTeamInvitationSent(EventTracker.ByOwnerFlag.NO);
            TeamInviteCallback teamCreationInterface = this.owner.getTeamCreationInterface();
            // The callback is optional; without it the event is still tracked but nothing is
            // submitted.
            if (teamCreationInterface != null) {
                teamCreationInterface.onEmailSubmitted(this.owner.getViewModel().getValue());
            }
        }
    }

    EmailSubmitClickListener(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }
}
