package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

import f.e.b.j_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts team creation and sends the invite once an address is submitted.
 */
public final class TeamCreationActivity extends TransparentStatusBarActivity implements TeamInviteCallback {

    /**
     * Backed by a single thread, so tasks on this scope run one at a time.
     */
    private final kotlinx.coroutines.ba scope;

    @Override
    protected int getStatusBarStyle() {
        return 1;
    }

    /**
     * Phones are locked to portrait, tablets rotate freely.
     */
    private final void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate.
        lockPortraitOnPhones();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_creation_activity_layout);

        // The creation fragment is added on every onCreate, so after recreation it replaces the
        // restored instance.
        FragmentTransaction fm = getSupportFragmentManager().a();
        fm.b(R.id.container, new TeamCreationFragment());
        fm.a();
    }

    @Override
    public void onEmailSubmitted(String email) {
        j_2.b(email, "email");
        ProgressDialog2 progress = new ProgressDialog2("Sending invite");
        // Each submission gets a fresh job and main-thread scope, so later invites are not tied to
        // earlier ones.
        kotlinx.coroutines.la job = kotlinx.coroutines.Ha.a(null, 1, null);
        kotlinx.coroutines.E scope = kotlinx.coroutines.F.a(kotlinx.coroutines.U.c().plus(job));
        ConnectionCheckKt.checkConnection(this, new TeamInviteSender(this, scope, progress, email));
    }

    public TeamCreationActivity() {
        // Made at construction, so the thread exists for the activity's whole life.
        ExecutorService service = Executors.newFixedThreadPool(1);
        j_2.a(service, "Executors.newFixedThreadPool(1)");
        this.scope = kotlinx.coroutines.ea.a(service);
    }

    public static final kotlinx.coroutines.ba getScope(TeamCreationActivity activity) {
        return activity.scope;
    }
}
