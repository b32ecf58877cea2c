/*
 * Robolectric tests that run snippets over SSH against loopback Apache SSHD servers whose shell is
 * bash. signedIn sets an account and keys before each test. bashServer starts a server on a free
 * port, records its host key as known and returns the port, and tearDown stops every server
 * started this way. One test picks two saved hosts on the snippets screen and waits for the run
 * screen's summary. The other saves a host with a startup snippet, taps it and waits for the
 * snippet's output in its terminal, using SshTerminalSessionTest's waiting helpers.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.hostsync.SshConfigHelper;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.TestSshServer;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/** Snippets run over SSH on loopback servers whose shell is bash: from the snippets screen and at login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnippetRunTest {
    /**
     * Every server from bashServer is kept here so that tearDown can stop it, even when the test
     * failed partway.
     */
    private final List<SshServer> servers = new ArrayList<>();

    @Before
    public void signedIn() {
        // Snippets come with a signed-in account.
        AppSettings.getInstance().setApiKey(new ApiKey("user@example.org", "token", "c2FsdHNhbHQ=", "c2FsdHNhbHQ="));
        // The encryption and HMAC keys are set alongside the API key, using the key sizes those
        // algorithms take: 32 bytes for AES-256 and for the HMAC.
        AppSettings.getInstance().setEncryptionKey(new SecretKeySpec(new byte[32], "AES"));
        AppSettings.getInstance().setHmacKey(new SecretKeySpec(new byte[32], "HmacSHA256"));
    }

    @After
    public void tearDown() throws Exception {
        for (SshServer server : servers) {
            // stop(true) closes the server at once instead of waiting for open sessions to end.
            server.stop(true);
        }
    }

    /** A server whose shell is bash reading the channel, with its host key known. */
    private int bashServer() throws Exception {
        // Each server gets a new ed25519 host key, so no two servers share a known-hosts entry.
        KeyPair hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; getPort returns the real one once start() has
        // run.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Any user name is accepted; only the test password is checked.
        server.setPasswordAuthenticator((user, password, session) -> TestSshServer.PASSWORD.equals(password));
        server.setShellFactory(new ProcessShellFactory("bash", "/bin/bash"));
        server.start();
        servers.add(server);
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(),
                PublicKeyEntry.toString(hostKey.getPublic())));
        return server.getPort();
    }

    /** Picked in the snippets screen for two hosts, the snippet runs on both and each reports its exit code. */
    @Test
    public void snippetRunsOnTwoHostsAndBothComplete() throws Exception {
        SshTerminalSessionTest.saveHost("one", bashServer(), TestSshServer.PASSWORD);
        SshTerminalSessionTest.saveHost("two", bashServer(), TestSshServer.PASSWORD);
        long snippetId = AdapterRegistry.getInstance().getSnippetDbAdapter().add(new SnippetDBModel("greet", "echo hi", true));
        AppHost.prepare();
        ActivityController<SshNavigationDrawerActivity> screen = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity drawer = screen.get();
        DrawerLayout drawerLayout = drawer.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation around the menu action, so nothing is
        // left waiting on an animation.
        drawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.snippets_nav_item, 0);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        // Idling runs the fragment transaction posted by the menu action, which puts the snippets
        // screen into content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        // A window that covers the screen for a moment pauses and resumes it without a stop.
        screen.pause().resume();

        BaseSnippetFragment snippets = (BaseSnippetFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        snippets.openSnippet(snippetId);
        shadowOf(Looper.getMainLooper()).idle();
        SnippetExecutionFragment picker = (SnippetExecutionFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Left on the terminals tab, stopped and started again: the hosts tab's bottom panel is back.
        ((ViewPager) picker.getView().findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // A full stop and start while the terminals tab is showing; the asserts below then check
        // that the execution switcher and the bottom panel survived it.
        screen.pause().stop().start().resume();
        assertNotNull(picker.getView().findViewById(R.id.execution_switcher));
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.container_bottom_panel).getVisibility());
        // The hosts list is one of the picker's child fragments and is found by its type.
        SnippetHostsFragment2 hosts = (SnippetHostsFragment2) picker.getChildFragmentManager().getFragments().stream()
                .filter(child -> child instanceof SnippetHostsFragment2).findFirst().get();
        RecyclerView list = hosts.getView().findViewById(R.id.recycler_view);
        // The rows load asynchronously, so the test waits for at least two of them before
        // measuring.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // An exact 1000x2000 measure and layout make the RecyclerView bind its rows, which it does
        // not do without a size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                // Only rows of view type 0 are clicked; the test relies on these being the host
                // rows, and on a click selecting each of them.
                hosts.onItemClick(i, (checked, id) -> { });
            }
        }
        picker.getView().findViewById(R.id.run_snippet).performClick();
        // awaitStarted returns the Intent sent to start the processing screen; the test builds
        // that activity from the Intent itself.
        Intent intent = SshTerminalSessionTest.awaitStarted(drawer, SnippetProcessingActivity.class);

        SnippetProcessingActivity run = Robolectric.buildActivity(SnippetProcessingActivity.class, intent).setup().get();
        TextView summary = run.findViewById(R.id.snippet_summary_status);
        // At most 200 rounds, each sleeping 50 ms of real time so the SSH threads can progress and
        // then advancing the main looper 500 ms so UI updates run; that is about 10 s of real
        // waiting in all.
        for (int i = 0; i < 200 && !"2 of 2 completed".equals(summary.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Checked once more after the loop, so a timeout fails with the summary's actual text.
        assertEquals("2 of 2 completed", summary.getText().toString());
        RecyclerView terminals = run.findViewById(R.id.recycler_view);
        assertEquals(2, terminals.getAdapter().getItemCount());
    }

    /** A host's startup snippet runs in its terminal once the login is done. */
    @Test
    public void startupSnippetRunsAfterLogin() throws Exception {
        // bash expands $((6*7)) to 42, so "answer-42" reaches the screen only if the shell ran the
        // command; the echo of the typed text alone does not contain it.
        long snippetId = AdapterRegistry.getInstance().getSnippetDbAdapter()
                .add(new SnippetDBModel("answer", "echo answer-$((6*7))", false));
        SshProperties properties = new SshProperties();
        properties.setPort(bashServer());
        properties.setIdentity(new Identity(TestSshServer.USER, TestSshServer.PASSWORD, null, false));
        // The startup snippet carries the id of the snippet just stored.
        properties.setStartupSnippet(new SnippetItem("answer", "echo answer-$((6*7))", snippetId));
        Host host = new Host("127.0.0.1", "box", properties);
        // The host is stored with an SSH config built from the same properties that hold the port,
        // identity and startup snippet.
        AdapterRegistry.getInstance().getHostsDbAdapter().add(host.toDBModel(
                SshConfigHelper.createSshConfig(properties), null, null, null, null, null));

        // tapFirstHost opens the hosts list and taps its first entry, which is the only host saved
        // here.
        Intent intent = SshTerminalSessionTest.awaitStarted(SshTerminalSessionTest.tapFirstHost(), TerminalActivity.class);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        // The terminal view and its session appear asynchronously, so the test waits for both
        // before reading the screen.
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        SshTerminalSessionTest.awaitScreen(view, "answer-42");
    }
}
