/*
 * Runs one SSH session end to end against a local test server and checks two views of it: the
 * Terminals list in the drawer and the foreground session notification. The test turns the
 * expanded-notification preference on, trusts the server's host key, saves and taps a host, then
 * waits for the list to hold one entry and for the notification to name the host. Sending exit to
 * the shell must then empty the list and remove the notification.
 */
package com.server.auditor.ssh.client.snippet.execution;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sessions.storage.notifications.SessionNotificationHelper;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.valmenex.torsano.libtermius.TestSshServer;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Terminals section lists the open session and the session notification (expanded, as set) names it until it closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalsFragmentTest {


    @Test
    public void openSessionIsListedAndNotified() throws Exception {
        // The preference is written before any session starts, so the notification is built with
        // the expanded form on and its text lines can be asserted below.
        AppSettings.getInstance().getPreferences().edit().putBoolean(
                RuntimeEnvironment.getApplication().getString(R.string.settings_key_expanded_notification), true).apply();
        try (TestSshServer server = new TestSshServer(null)) {
            // Known-hosts entries for a non-default port use the bracketed [host]:port form.
            // Adding the server's key up front means no host-key prompt stops the connection.
            KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.port(),
                    PublicKeyEntry.toString(server.hostKey.getPublic())));
            SshTerminalSessionTest.saveHost("loopback", server.port(), TestSshServer.PASSWORD);
            SshNavigationDrawerActivity drawer = SshTerminalSessionTest.tapFirstHost();
            SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class);

            // The loop keeps the last TerminalsFragment it finds, and terminals stays null if none
            // is attached to the drawer.
            TerminalsFragment terminals = null;
            for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TerminalsFragment) {
                    terminals = (TerminalsFragment) fragment;
                }
            }
            // The session list fills in after the connection is up, so the count is awaited rather
            // than read at once.
            RecyclerView list = terminals.getView().findViewById(R.id.recycler_view);
            await(() -> list.getAdapter().getItemCount() == 1);

            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The foreground notification is posted some time after the session starts, so it is
            // awaited under its fixed id before its extras are read.
            await(() -> shadowOf(manager).getNotification(SessionNotificationHelper.FOREGROUND_NOTIFICATION_ID) != null);
            Notification notification = shadowOf(manager).getNotification(SessionNotificationHelper.FOREGROUND_NOTIFICATION_ID);
            // The collapsed text is the alias saved above, "loopback".
            assertEquals("loopback", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The expanded notification is on: its expanded form lists the sessions.
            assertEquals("loopback", notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());

            // The shell ends: the session leaves the list and the notification goes.
            int id = SessionManager.getInstance().getTerminalSessionIds().get(0);
            // Typing exit ends the remote shell, and that is the only thing that closes the
            // session here; the list and the notification must both follow it.
            SessionManager.getInstance().getTerminalSession(id).sendText("exit\n");
            await(() -> list.getAdapter().getItemCount() == 0);
            assertNull(shadowOf(manager).getNotification(SessionNotificationHelper.FOREGROUND_NOTIFICATION_ID));
        }
    }
}
