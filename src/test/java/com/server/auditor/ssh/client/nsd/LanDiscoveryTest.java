/*
 * Drives the host editor's LAN picker end to end under Robolectric, with NsdManager replaced by
 * FakeNsdManager so that discovery needs no network. signedIn stores the sign-in keys, builds the
 * drawer and taps the new-host button, which leaves the host editor in the content frame. The test
 * opens the picker and plays a found SSH service through the listener recorded in
 * FakeNsdManager.running. It then moves the main looper's clock on so each discovery type's window
 * expires, and pauses and resumes to check that discovery starts again. Finally it picks the
 * listed service and reads the editor's hostname, alias and port fields.
 */
package com.server.auditor.ssh.client.nsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.appearance.ConnectionPickerFragment;
import com.server.auditor.ssh.client.keymanager.KeychainTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** LAN discovery from the host editor: the hostname field's picker lists the DNS-SD services found. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LanDiscoveryTest.FakeNsdManager.class)
public class LanDiscoveryTest {

    /** The platform's NsdManager without a network: the test plays the multicast side. */
    @Implements(NsdManager.class)
    public static class FakeNsdManager {
        /**
         * Holds the listeners of running discoveries, keyed by service type in start order. It is
         * static so the test can reach the listener the app registered, and because it outlives
         * each test, signedIn clears it.
         */
        public static final Map<String, NsdManager.DiscoveryListener> running = new LinkedHashMap<>();

        /**
         * Records the listener and reports the start before discoverServices returns, so the
         * caller sees onDiscoveryStarted synchronously.
         */
        @Implementation
        protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
            running.put(serviceType, listener);
            listener.onDiscoveryStarted(serviceType);
        }

        /**
         * Resolves with the very info it was given, so a resolved service keeps the host and port
         * that service() set.
         */
        @Implementation
        protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
            listener.onServiceResolved(serviceInfo);
        }

        /**
         * Matches listeners by identity and stops only the first entry that holds this one.
         * Returning right after the remove means the loop never steps on through the changed map.
         * A listener that is not in the map is ignored and gets no callback.
         */
        @Implementation
        protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
            for (Map.Entry<String, NsdManager.DiscoveryListener> entry : running.entrySet()) {
                if (entry.getValue() == listener) {
                    running.remove(entry.getKey());
                    listener.onDiscoveryStopped(entry.getKey());
                    return;
                }
            }
        }
    }

    private ActivityController<SshNavigationDrawerActivity> screen;
    private SshNavigationDrawerActivity activity;

    @Before
    public void signedIn() {
        // The map is static and the assertions below count its entries, so listeners left by an
        // earlier test must go.
        FakeNsdManager.running.clear();
        AppHost.prepare();
        // A signed-in account, as login leaves it: the hostname field offers its picker then.
        AppSettings.getInstance().getKeyStorage().put("api_authorization", "token".getBytes(StandardCharsets.UTF_8));
        AppSettings.getInstance().getKeyStorage().put("api_username", "user@example.org".getBytes(StandardCharsets.UTF_8));
        // setup() takes the drawer through create, start and resume.
        screen = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        activity = screen.get();
        // Opens the host editor through the floating button labelled with the new_host string.
        // Idling runs the posted fragment transaction, so content() then returns the editor.
        KeychainTest.clickFab(activity, activity.getString(R.string.new_host));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now in the content frame: the host editor before the pick, the picker
     * while it is open, and the editor again afterwards.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Builds a service as a discovery would report it, on a literal loopback address, so getByName
     * parses it without a DNS lookup.
     */
    private static NsdServiceInfo service(String name, String type, int port) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port);
        return info;
    }

    @Test
    public void aServiceFoundOnTheLanFillsTheHostnameAliasAndPort() throws Exception {
        // Clicking this button puts ConnectionPickerFragment into the content frame once the
        // looper idles.
        View picker = content().getView().findViewById(R.id.search_local_hosts_image_button);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionPickerFragment fragment = (ConnectionPickerFragment) content();

        // The SSH services come first; the others follow when each type's window has passed.
        assertTrue(FakeNsdManager.running.containsKey("_ssh._tcp"));
        // This is the only found service, "office" on port 2022; the editor must show its name and
        // port at the end.
        FakeNsdManager.running.get("_ssh._tcp").onServiceFound(service("office", "_ssh._tcp", 2022));
        // Four steps of 16 seconds, 64 seconds in all, move the looper's clock past every per-type
        // window, after which no discovery is left running.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        assertTrue(FakeNsdManager.running.isEmpty());
        // Discovery that starts again, after a pause, goes on to the next type after SSH's.
        screen.pause().resume();
        assertTrue(FakeNsdManager.running.containsKey("_ssh._tcp"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // One 16-second step after the restart, a discovery is still running, so the restarted
        // cycle did not end after SSH alone.
        assertFalse(FakeNsdManager.running.isEmpty());
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }

        ListView list = fragment.getView().findViewById(R.id.listViewWithItems);
        // The office service found before the pause is still the only entry after the restarted
        // discovery.
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick with a freshly built row runs the list's item click listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The pick closes the picker and hands the service's address to the editor.
        shadowOf(Looper.getMainLooper()).idle();

        // content() is the editor again, which shows the picker has left the frame.
        EditText hostname = content().getView().findViewById(R.id.host_edit_text);
        assertEquals("127.0.0.1", hostname.getText().toString());
        assertEquals("office", ((EditText) content().getView().findViewById(R.id.alias_edit_text)).getText().toString());
        assertEquals("2022", ((EditText) content().getView().findViewById(R.id.ssh_port_edit_text)).getText().toString());
    }
}
