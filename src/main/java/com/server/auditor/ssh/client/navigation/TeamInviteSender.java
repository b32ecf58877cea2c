package com.server.auditor.ssh.client.navigation;

import f.e.a.b_2;
import f.e.b.k_2;
import f.l_2;

import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

import kotlinx.coroutines.d_2;

/**
 * Runs after the connection check; invoke receives the connectivity result as a Boolean and starts
 * the invite task on the given scope.
 */
final class TeamInviteSender extends k_2 implements b_2 {
    final ProgressDialog2 progress;
    final String email;
    final kotlinx.coroutines.E scope;
    final TeamCreationActivity activity;

    public final void sendInvite(boolean connected) {
        // The value 3 is a bit mask marking the two null arguments as defaults.
        d_2.a(scope, null, null, new SendInviteTask(this, connected, null), 3, null);
    }

    @Override
    public Object invoke(Object obj) {
        sendInvite(((Boolean)obj).booleanValue());
        return l_2.a;
    }

    TeamInviteSender(TeamCreationActivity activity, kotlinx.coroutines.E scope, ProgressDialog2 progress, String email) {
        super(1);
        this.activity = activity;
        this.scope = scope;
        this.progress = progress;
        this.email = email;
    }

}
