/*
 * Lets the signed-in user invite themselves. It records an invitation-sent event with
 * ByOwnerFlag.YES, stores the account username from the saved API key in the view model, then
 * submits that value through the fragment's invite callback.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import kotlin.jvm.internal.Intrinsics;

final class ManagersAcceptClickListener implements View.OnClickListener {
    final TeamCreationFragment owner;

    @Override
    public final void onClick(View view) {
        ActiveSessions.getInstance().trackTeamInvitationSent(EventTracker.ByOwnerFlag.YES);
        TeamInvitationViewModel viewModel = this.owner.getViewModel();
        AppSettings instance = AppSettings.getInstance();
        // Each checkNotNullExpressionValue throws NullPointerException on null settings, API key
        // or username, so a missing value stops the click after tracking but before the view model
        // changes.
        Intrinsics.checkNotNullExpressionValue(instance, "TorsanoStorage.getInstance()");
        ApiKey apiKey = instance.getApiKey();
        Intrinsics.checkNotNullExpressionValue(apiKey, "TorsanoStorage.getInstance().apiKey");
        String username = apiKey.getUsername();
        Intrinsics.checkNotNullExpressionValue(username, "TorsanoStorage.getInstance().apiKey.username");
        viewModel.setValue(username);
        TeamInviteCallback teamCreationInterface = this.owner.getTeamCreationInterface();
        if (teamCreationInterface != null) {
            // Reads back from the view model, which now holds the username just set.
            teamCreationInterface.onEmailSubmitted(this.owner.getViewModel().getValue());
        }
    }

    ManagersAcceptClickListener(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }
}
