/*
 * Exercises the history screen end to end. Two past connections are stored through the history
 * adapter before the drawer starts, and the history list is then opened through the drawer. The
 * list's item click, action-mode connect and action-mode delete are driven directly on the
 * fragment. Connect is checked through SessionManager's open sessions, and delete through the
 * adapter's list of entries not deleted.
 */
package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsJobTest;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobTest {

    /** History lists past connections newest first; a tap shows its details, connect starts a session again, delete removes it. */
    @Test
    public void listDetailsConnectAgainAndDelete() {
        AppHost.prepare();
        AdapterRegistry.getInstance().getHistoryApiAdapter()
                .add(new LastConnectionDbModel(new ActiveConnection(new Host("127.0.0.9", "old", new SshProperties()))));
        // The second entry uses port 1, so the reconnected session can be told apart from the
        // first entry, which keeps the default SSH properties.
        SshProperties ssh = new SshProperties();
        ssh.setPort(1);
        AdapterRegistry.getInstance().getHistoryApiAdapter()
                .add(new LastConnectionDbModel(new ActiveConnection(new Host("127.0.0.1", "db", ssh))));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryFragment list = (HistoryFragment) KnownHostsJobTest.navigate(activity, R.id.histories_nav_item);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // Two entries give three rows, so one row is not an entry; row 1 is then the newer entry,
        // the host on port 1.
        assertEquals(3, rows.getAdapter().getItemCount());

        // Clicking row 1 replaces the list with HistoryDetailsFragment; popping the back stack
        // returns to the list for the steps that follow.
        list.onItemClick(1, (selected, duration) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(details), details instanceof HistoryDetailsFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The long click selects row 1 and starts the action mode that the connect item is sent
        // through.
        list.onItemLongClick(1, (selected, duration) -> { });
        list.onActionItemClicked(KnownHostsJobTest.actionMode(list), new RoboMenuItem(R.id.connect));
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> sessions = SessionManager.getInstance().getTerminalSessionIds();
        assertEquals(1, sessions.size());
        ActiveConnection again = SessionManager.getInstance().getActiveConnection(sessions.get(0));
        assertEquals("127.0.0.1", again.getHost());
        assertEquals(Integer.valueOf(1), again.getSshProperties().getPort());

        list.onItemLongClick(1, (selected, duration) -> { });
        list.onActionItemClicked(KnownHostsJobTest.actionMode(list), new RoboMenuItem(R.id.delete));
        shadowOf(Looper.getMainLooper()).idle();
        // One of the two stored entries is left after the delete.
        assertEquals(1, AdapterRegistry.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted().size());
    }
}
