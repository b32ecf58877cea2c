/*
 * Runs each port forwarding rule type against a real SSH server on loopback and a plain TCP target
 * that writes one line. assertRuleCarries saves a host and a rule and opens the Port Forwarding
 * section through the drawer. It then taps the rule, waits for the session in SessionManager,
 * reads the line through the rule's port from a background thread and disconnects. firstRule finds
 * the section's fragment with await and lays out its list, so that a rule row has a view to tap. A
 * separate test checks the add button and the long-press selection mode.
 */
package com.server.auditor.ssh.client.portforwarding;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.valmenex.torsano.libtermius.TestSshServer;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A local, remote or dynamic rule tapped in the Port Forwarding section carries a TCP connection through an SSH server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingFragmentTest {

    /**
     * Lets the system pick an unused loopback port by binding port 0, then closes the socket so
     * the rule can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void startedLocalRuleCarriesAConnection() throws Exception {
        assertRuleCarries("Local Rule", null);
    }

    /** The server listens on the rule's port and hands its connections back to this side. */
    @Test
    public void startedRemoteRuleCarriesAConnection() throws Exception {
        assertRuleCarries("Remote Rule", null);
    }

    /** The rule's port is a SOCKS proxy whose connections the server makes. */
    @Test
    public void startedDynamicRuleCarriesAConnection() throws Exception {
        assertRuleCarries("Dynamic Rule", Proxy.Type.SOCKS);
    }

    /** Opens the Port Forwarding section from the drawer and returns its first rule's row. */
    private static View firstRule(SshNavigationDrawerActivity activity) throws Exception {
        // The drawer opens, the item is tapped, the drawer closes and opens the section.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens and closes the drawer without animation, so no frames need to run.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.pf_rules_nav_item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // A one-element array lets the await lambda hand back the fragment it finds.
        PortForwardingFragment[] rules = new PortForwardingFragment[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PortForwardingFragment && fragment.getView() != null) {
                    rules[0] = (PortForwardingFragment) fragment;
                }
            }
            // Waits until the fragment has a view and its items have loaded.
            return rules[0] != null && rules[0].items.size() > 0;
        });
        RecyclerView list = rules[0].getView().findViewById(R.id.recycler_view);
        // Measuring and laying out the list by hand at 1000 by 2000 pixels makes the RecyclerView
        // bind holders; otherwise findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions whose view type is 1 are the rule rows; other types are skipped.
            if (list.getAdapter().getItemViewType(i) == 1) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no rule row");
    }

    /**
     * The drawer's add button shows with a host to forward through and opens a new rule; a long
     * press on a rule starts its edit and delete mode, which hides the button until it ends.
     */
    @Test
    public void addButtonOpensANewRuleAndALongPressSelectsOne() throws Exception {
        SshTerminalSessionTest.saveHost("loopback", 22, TestSshServer.PASSWORD);
        // Takes the id of the only saved host, which the rule needs to forward through.
        long hostId = AdapterRegistry.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase();
        AdapterRegistry.getInstance().getPfRulesDbAdapter().add(new RuleDBModel(hostId, "Local Rule", "127.0.0.1",
                freePort(), "127.0.0.1", 22, "tunnel"));
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        View rule = firstRule(activity);
        FloatingActionButton fab = activity.findViewById(R.id.floating_action_button);
        assertFalse(fab.isHidden());

        // The first long press enters selection and hides the add button; a second on the same row
        // ends it.
        rule.performLongClick();
        assertTrue(fab.isHidden());
        rule.performLongClick();
        assertFalse(fab.isHidden());

        // With nothing selected, the add button opens PortForwardingRuleFragment in the content
        // frame.
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PortForwardingRuleFragment);
    }

    /** Starts a rule of the type from the section, reads a line through it, stops it. */
    private static void assertRuleCarries(String type, Proxy.Type proxy) throws Exception {
        // Both sockets close when the block ends, and closing the target also ends the accept
        // thread if it is still waiting.
        try (TestSshServer server = new TestSshServer(null);
             ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The target accepts one connection and writes the 18-byte line; errors after the test
            // ends are dropped.
            new Thread(() -> {
                try (Socket peer = target.accept()) {
                    peer.getOutputStream().write("through the tunnel".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                    // the test is over
                }
            }).start();
            // Records the server's host key for its bracketed address and port, so the connection
            // finds the host already known.
            KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.port(),
                    PublicKeyEntry.toString(server.hostKey.getPublic())));
            SshTerminalSessionTest.saveHost("loopback", server.port(), TestSshServer.PASSWORD);
            long hostId = AdapterRegistry.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase();
            int localPort = freePort();
            // The rule listens on localPort and forwards to the target's port, both on 127.0.0.1.
            AdapterRegistry.getInstance().getPfRulesDbAdapter().add(new RuleDBModel(hostId, type, "127.0.0.1",
                    localPort, "127.0.0.1", target.getLocalPort(), "tunnel"));

            AppHost.prepare();
            SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            firstRule(activity).performClick();
            // Tapping the rule must start exactly one forwarding session.
            await(() -> SessionManager.getInstance().getPFSessionsIds().size() == 1);

            // The rule listens once its SSH session is up; the reading runs off the main thread,
            // which keeps idling meanwhile.
            String[] got = new String[1];
            Thread reader = new Thread(() -> {
                // Retries up to 100 times, 100 ms apart, for about 10 seconds in all, until a
                // connection reads the line. A refused connection or a short read lands in notYet.
                for (int i = 0; i < 100 && got[0] == null; i++) {
                    // For a SOCKS rule, the socket goes through a proxy at localPort and then
                    // connects to the target's address through it.
                    try (Socket client = proxy == null ? new Socket(InetAddress.getLoopbackAddress(), localPort)
                            : new Socket(new Proxy(proxy, new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort)))) {
                        if (proxy != null) {
                            client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), target.getLocalPort()));
                        }
                        // 18 bytes is the length of "through the tunnel", and readFully waits for
                        // all of them.
                        byte[] buffer = new byte[18];
                        new java.io.DataInputStream(client.getInputStream()).readFully(buffer);
                        got[0] = new String(buffer, StandardCharsets.US_ASCII);
                    } catch (Exception notYet) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            reader.start();
            await(() -> got[0] != null);
            assertEquals("through the tunnel", got[0]);

            // Stopping the rule closes its listening port.
            SessionManager.getInstance().disconnectPFSession(SessionManager.getInstance().getPFSessionsIds().get(0));
            await(() -> SessionManager.getInstance().getPFSessionsIds().isEmpty());
        }
    }
}
