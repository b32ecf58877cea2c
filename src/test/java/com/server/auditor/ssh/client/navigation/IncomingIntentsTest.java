package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.utils.HostImporter;
import com.valmenex.torsano.libtermius.KeygenTest;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.SessionStorageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** What other apps hand the app: ssh:// links, key files and launcher shortcuts, through the manifest's filters. */
// Native graphics: the terminal measures its glyphs to size its screen.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class IncomingIntentsTest {

    /**
     * JUnit gives each test its own fresh folder and deletes it afterwards. The key files are
     * written there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A loopback port that takes connections and never speaks, so a session stays connecting. */
    private ServerSocket silent;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port, and the socket listens on loopback only with a
        // backlog of 50. Nothing ever calls accept(), so clients connect into the backlog and
        // never get a reply.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A fresh process: the session manager of an earlier test still holds that test's service.
        ReflectionHelpers.setStaticField(SessionManager.class, "sInstance", null);
        AppHost.prepare();
    }

    @After
    public void close() throws Exception {
        // The user closes the sessions before the silent host goes away.
        for (int id : new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds())) {
            SessionManager.getInstance().disconnectTerminalSession(id, true);
        }
        // Draining the looper lets the disconnects finish before the socket they point at is
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        silent.close();
    }

    private static String handler(Intent intent) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one matching activity is required. No filter, or two activities claiming the
        // same intent, fails the test here.
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }

    /**
     * Starts the app with the intent and gives the terminal sessions open to the silent port.
     */
    private List<ActiveConnection> sessionsOpenedBy(Intent intent) {
        // The activity itself is not kept; only what it leaves in the SessionManager is checked.
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<ActiveConnection> opened = new ArrayList<>();
        for (int id : SessionManager.getInstance().getTerminalSessionIds()) {
            ActiveConnection connection = SessionManager.getInstance().getActiveConnection(id);
            // Only sessions aimed at the silent port are counted. Sessions opened by earlier calls
            // in the same test stay open, so they are counted too. The shortcut test relies on
            // this: a second shortcut for an unknown id still finds the earlier session, so it
            // sees 1, not 0.
            if (connection.getSshProperties().getPort() == silent.getLocalPort()) {
                opened.add(connection);
            }
        }
        return opened;
    }

    @Test
    public void anSshLinkSavesItsHostAndOpensATerminal() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://alice@127.0.0.1:" + silent.getLocalPort()));
        // The browsable category is what a link tapped in a browser carries, so this checks the
        // filter that handles such links.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SshNavigationDrawerActivity.class.getName(), handler(link));

        List<ActiveConnection> opened = sessionsOpenedBy(link);
        assertEquals(1, opened.size());
        assertEquals("127.0.0.1", opened.get(0).getHost());
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        assertEquals("127.0.0.1", hosts.get(0).getHost());
        // The port is stored as an Integer, so it is compared boxed.
        assertEquals(Integer.valueOf(silent.getLocalPort()), hosts.get(0).getSshProperties().getPort());
        assertEquals("alice", hosts.get(0).getSshProperties().getIdentity().getUsername());
        // Sync unboxes the backspace setting (HostWithoutForeign): a saved host has one.
        assertEquals(Boolean.FALSE, hosts.get(0).getBackspaceType());

        // The same link again finds the saved host.
        sessionsOpenedBy(link);
        // The same link again does not add a second saved host; the host count stays at 1.
        assertEquals(1, AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().size());

        // Another link handed to the running app opens its own host.
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, link).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://bob@127.0.0.1:" + silent.getLocalPort())));
        // The builder chain above hands a second link, for another user, to an activity that is
        // already running, through newIntent. Draining the looper lets that intent be handled
        // before the hosts are read.
        shadowOf(Looper.getMainLooper()).idle();
        hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        assertEquals(2, hosts.size());
        assertTrue(hosts.stream().anyMatch(h -> "bob".equals(h.getSshProperties().getIdentity().getUsername())));
    }

    /** Links that come before the session service connects wait for it, however many, and each then saves its host. */
    @Test
    public void linksThatComeBeforeTheSessionServiceWaitForIt() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, SessionStorageService.class);
        // Robolectric is told the session service cannot be bound, so the activities below start
        // before any service connects.
        shadowOf(app).declareComponentUnbindable(name);
        // Six links each start their own activity. None of them can finish its work without the
        // service.
        for (int i = 0; i < 6; i++) {
            Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://user" + i + "@127.0.0.1:" + silent.getLocalPort()))).setup();
        }
        // Nothing is saved while the service is missing, so the links must have been held back,
        // not dropped.
        assertTrue(AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().isEmpty());
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        // The service is created by hand, and its binder is passed to the manager as if the bind
        // had succeeded. This is what lets the waiting links go ahead.
        SessionManager.getInstance().onServiceConnected(name, service.onBind(new Intent(app, SessionStorageService.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // All six waiting links are handled, one saved host for each.
        assertEquals(6, AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().size());
    }

    @Test
    public void aShortcutConnectsItsHostAndAnUnknownOneDoesNothing() {
        // The host is saved straight through the importer. No activity runs and no session opens.
        HostImporter.hostFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://bob@127.0.0.1:" + silent.getLocalPort())));
        // The list holds only this host, so entry 0 gives the id the shortcut refers to.
        long id = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().get(0).getId();

        Intent shortcut = new Intent("android.intent.action.CONNECT_HOST");
        // The id is put as a long extra, so the value carries the same type as the host id.
        shortcut.putExtra("shortcut_connection_id", id);
        assertEquals(SshNavigationDrawerActivity.class.getName(), handler(shortcut));
        assertEquals(1, sessionsOpenedBy(shortcut).size());

        shortcut.putExtra("shortcut_connection_id", id + 100);
        // An id with no saved host opens nothing new. The count stays at 1 only because the first
        // shortcut's session is still open.
        assertEquals(1, sessionsOpenedBy(shortcut).size());
    }

    @Test
    public void aPuttyKeyFileOpensTheImportAndSaves() throws Exception {
        File file = folder.newFile("work.ppk");
        // The file holds the test PuTTY key, written as UTF-8, and its .ppk name is what the file
        // filter checks.
        Files.write(file.toPath(), KeygenTest.PUTTY_KEY.getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        assertEquals(SshKeyManagerChangeActivity.class.getName(), handler(open));

        SshKeyManagerChangeActivity screen = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, open).setup().get();
        // The import screen shows the file's text unchanged in the private-key field.
        assertEquals(KeygenTest.PUTTY_KEY, ((EditText) screen.findViewById(R.id.editForPrivateKey)).getText().toString());
        // An encrypted key asks for its passphrase.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.passphrase_layout).getVisibility());
        ((EditText) screen.findViewById(R.id.editForTitleOfPublicKey)).setText("work");
        ((EditText) screen.findViewById(R.id.editForPassPhrase)).setText("putty-pass");
        // A RoboMenuItem with the save id stands in for the tap on the save action.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_key));
        shadowOf(Looper.getMainLooper()).idle();

        // A successful save closes the import screen.
        assertTrue(screen.isFinishing());
        List<SshKeyInfo> keys = AdapterRegistry.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView();
        assertEquals(1, keys.size());
        assertEquals("work", keys.get(0).getLabel());
    }

    @Test
    public void anUnreadableKeyFileClosesTheImport() {
        // The file is never created, so the screen cannot read it.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "missing.pem")));
        assertEquals(SshKeyManagerChangeActivity.class.getName(), handler(open));
        SshKeyManagerChangeActivity screen = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, open).setup().get();
        // Failing to read the file closes the screen during setup, and no key is stored.
        assertTrue(screen.isFinishing());
        assertTrue(AdapterRegistry.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView().isEmpty());
    }
}
