/*
 * Hosts the team creation flow: shows TeamCreationFragment and, when an email is submitted through
 * TeamInviteCallback, checks the connection and passes the outcome to TeamInviteSender, which
 * sends the invite in a coroutine. It also owns a one-thread coroutine dispatcher that other
 * classes reach through the static getScope.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class TeamCreationActivity extends TransparentStatusBarActivity implements TeamInviteCallback {

    /**
     * Dispatcher backed by a one-thread executor made with the activity, so tasks sent to it run
     * one at a time off the main thread.
     */
    private final ExecutorCoroutineDispatcher scope;

    @Override
    protected int getStatusBarTheme() {
        return 1;
    }

    private final void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and the layout, and only when the
        // isTablet resource is false.
        lockPortraitOnPhones();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_creation_activity_layout);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.container, new TeamCreationFragment());
        fm.commit();
    }

    @Override
    public void onEmailSubmitted(String email) {
        Intrinsics.checkParameterIsNotNull(email, "email");
        ProgressDialog2 progress = new ProgressDialog2("Sending invite");
        // Each submission gets a fresh parent Job on the main dispatcher, so its coroutines stand
        // apart from those of earlier submissions.
        Job job = JobKt.Job((Job) null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));
        // TeamInviteSender's invoke expects a Boolean connection result from checkConnection, then
        // sends the invite on this scope with the progress dialog and email.
        ConnectionCheckKt.checkConnection(this, new TeamInviteSender(this, scope, progress, email));
    }

    public TeamCreationActivity() {
        ExecutorService service = Executors.newFixedThreadPool(1);
        Intrinsics.checkExpressionValueIsNotNull(service, "Executors.newFixedThreadPool(1)");
        this.scope = ExecutorsKt.from(service);
    }

    public static final ExecutorCoroutineDispatcher getScope(TeamCreationActivity activity) {
        return activity.scope;
    }
}
