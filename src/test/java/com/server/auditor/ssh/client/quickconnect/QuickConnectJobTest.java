/*
 * Drives quick connect through the main drawer activity. Typed command lines become connections,
 * history becomes suggestions, and the LAN discovery row changes its title while a search runs.
 * Tests reach QuickConnectFragment through the fragment manager only after idling the main looper,
 * because navigation and fragment transactions run only when the looper does. The helpers
 * suggestions and entry wait for the list to fill and lay it out, so that rows can be found by
 * their header text.
 */
package com.server.auditor.ssh.client.quickconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostsJobTest;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.nsd.LanDiscoveryTest;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickConnectJobTest {

    /** The Terminals screen's bar opens quick connect; an ssh line typed there starts a session with its user and port; telnet and mosh lines parse too. */
    @Test
    public void commandLinesConnect() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only posts the fragment change. The idle after it lets the transaction run
        // before content_frame is read.
        KnownHostsJobTest.navigate(activity, R.id.terminals_nav_item).getView().findViewById(R.id.quick_connect_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuickConnectFragment quick = (QuickConnectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        EditText input = quick.getView().findViewById(R.id.quick_connect_edit_text);

        // parsedUri is read straight after setText with no idle in between, so the field must
        // parse each change as it happens.
        input.setText("telnet -l bob 127.0.0.1 2323");
        // buildConnection starts no session, which is why the ssh line below expects exactly one
        // session.
        ActiveConnection telnet = quick.buildConnection(quick.parsedUri);
        assertEquals(Integer.valueOf(2323), telnet.getTelnetProperties().getPort());
        assertEquals("bob", telnet.getTelnetProperties().getIdentity().getUsername());
        assertNull(telnet.getSshProperties());
        assertEquals(ConnectionType.telnet, telnet.getType());

        // The line gives no port, so the 22 asserted below is filled in by the parser.
        input.setText("mosh ann@127.0.0.1");
        ActiveConnection mosh = quick.buildConnection(quick.parsedUri);
        assertTrue(mosh.getSshProperties().isUseMosh());
        assertEquals(Integer.valueOf(22), mosh.getSshProperties().getPort());

        // The port follows the colon, port 1 here, and the user ann comes from before the @.
        input.setText("ssh ann@127.0.0.1:1");
        quick.getView().findViewById(R.id.buttonConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the session's settings are checked, so it does not matter whether anything listens
        // on port 1.
        List<Integer> sessions = SessionManager.getInstance().getTerminalSessionIds();
        assertEquals(1, sessions.size());
        ActiveConnection ssh = SessionManager.getInstance().getActiveConnection(sessions.get(0));
        assertEquals("127.0.0.1", ssh.getHost());
        assertEquals(Integer.valueOf(1), ssh.getSshProperties().getPort());
        assertEquals("ann", ssh.getSshProperties().getIdentity().getUsername());
        // The line's word sets the type: the session does not ask which one.
        assertEquals(ConnectionType.ssh, ssh.getType());
    }

    /** The hosts connected to last are offered under the quick-connect field, newest first. */
    @Test
    public void recentHostsAreSuggested() throws InterruptedException {
        AppHost.prepare();
        // Four history entries are added in the order db1 to db4, so newest first gives db4, db3,
        // db2.
        for (int i = 1; i <= 4; i++) {
            AdapterRegistry.getInstance().getHistoryApiAdapter()
                    .add(new LastConnectionDbModel(new ActiveConnection(new Host("127.0.0." + i, "db" + i, new SshProperties()))));
        }
        RecyclerView suggestions = suggestions(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
        RecyclerView.Adapter adapter = suggestions.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter directly, so every position is read,
            // not only the rows laid out on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(suggestions, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView title = row.itemView.findViewById(R.id.header_text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Only the first three titles are compared, because the list can hold other rows after the
        // history.
        assertEquals(Arrays.asList("db4", "db3", "db2"), titles.subList(0, 3));
    }

    /** The "Discover local hosts" entry shows its busy title while the LAN search runs and its own once it ends. */
    @Test
    @Config(shadows = LanDiscoveryTest.FakeNsdManager.class)
    public void discoveryEntryGetsItsTitleBackWhenTheSearchEnds() throws InterruptedException {
        // running is static and outlives a test, so it is emptied before this search is checked.
        LanDiscoveryTest.FakeNsdManager.running.clear();
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView suggestions = suggestions(activity);
        String idle = activity.getString(R.string.discover_local_hosts);
        entry(suggestions, idle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LanDiscoveryTest.FakeNsdManager.running.containsKey("_ssh._tcp"));
        // Called only for its AssertionError: the row must now show the busy title.
        entry(suggestions, activity.getString(R.string.discovering_local_hosts));
        // Four steps of 16 seconds move the looper 64 seconds ahead, and the search must have
        // ended and unregistered its service type by then.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        assertTrue(LanDiscoveryTest.FakeNsdManager.running.isEmpty());
        entry(suggestions, idle);
    }

    /** Opens quick connect from the drawer and gives its suggestion list once it has rows. */
    private static RecyclerView suggestions(SshNavigationDrawerActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        activity.openQuickConnect();
        shadowOf(Looper.getMainLooper()).idle();
        QuickConnectFragment quick = (QuickConnectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView suggestions = quick.suggestionFragment.getView().findViewById(R.id.suggestion_recycler_view);
        // Runs up to 50 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time.
        // That gives the list about 5 seconds of looper time to fill. The list is returned even if
        // it is still empty.
        for (int i = 0; i < 50 && suggestions.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return suggestions;
    }

    /** The row of the list that shows the title. */
    private static View entry(RecyclerView list, String title) {
        // Exact 1000 by 4000 pixel specs force a full layout, because only laid-out rows exist as
        // child views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.header_text);
            if (header != null && title.equals(header.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
