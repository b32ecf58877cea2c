/*
 * Callback handed to checkConnection: invoked with a Boolean, it launches a TeamInviteCoroutine on
 * the given scope to send the invite to the email, passing itself so the coroutine can reach the
 * activity and progress dialog.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

final class TeamInviteSender extends Lambda implements Function1 {
    final ProgressDialog2 progress;
    final String email;
    final CoroutineScope scope;
    final TeamCreationActivity activity;

    public final void sendInvite(boolean connected) {
        // The invite task runs on the scope with the default context and start.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new TeamInviteCoroutine(this, connected).send(continuation));
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to Boolean and unboxed, so null or any other type throws here.
        sendInvite(((Boolean)obj).booleanValue());
        return Unit.INSTANCE;
    }

    TeamInviteSender(TeamCreationActivity activity, CoroutineScope scope, ProgressDialog2 progress, String email) {
        // Arity 1 matches Function1, whose invoke takes one argument.
        super(1);
        this.activity = activity;
        this.scope = scope;
        this.progress = progress;
        this.email = email;
    }

}
