/*
 * Exercises jump-host chains and agent forwarding end to end on Robolectric, with every host
 * served by an in-process TestSshServer on the loopback address. Helpers save hosts with SSH
 * configs, link a target's config to its jump hosts, start the drawer in pro mode and tap the
 * first listed host. The chain connection then runs through KeyboardInteractiveRequestActivity,
 * whose successive intents (chain prompt, yes/no, success, failed) awaitAction takes off the
 * drawer's started-activity queue. The static drawer and terminalIntent are shared between the
 * helpers and the tests, so drawer must hold the activity the tap came from before awaitAction
 * runs.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hosts.list.HostsJobTest;
import com.server.auditor.ssh.client.layout.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncUtils;
import com.server.auditor.ssh.client.utils.hostsync.SshConfigHelper;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.SshKey;
import com.valmenex.torsano.libtermius.TestSshServer;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.agent.SshAgent;
import org.apache.sshd.agent.local.AgentServerProxy;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jump-host chains and agent forwarding of a terminal opened from the hosts list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpHostAndAgentTest {
    /** The terminal's start, seen while waiting for the prompts. */
    private static Intent terminalIntent;
    /**
     * The activity whose started intents awaitAction reads. tapChainedHost sets it, and
     * pickedJumpHostJoinsTheChain sets it directly before waiting.
     */
    private static SshNavigationDrawerActivity drawer;

    private static long saveHost(String alias, int port, SshProperties properties) {
        properties.setPort(port);
        if (properties.getIdentity() == null) {
            properties.setIdentity(new Identity(TestSshServer.USER, TestSshServer.PASSWORD, null, false));
        }
        Long configId = SshConfigHelper.createSshConfig(properties);
        return AdapterRegistry.getInstance().getHostsDbAdapter().add(
                new Host("127.0.0.1", alias, properties).toDBModel(configId, null, null, null, null, null));
    }

    private static void trustHost(TestSshServer server) {
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.port(),
                PublicKeyEntry.toString(server.hostKey.getPublic())));
    }

    /** Saves the target with the jump hosts as its chain, as the host editor does, taps it and starts the chain. */
    private static ActivityController<KeyboardInteractiveRequestActivity> tapChainedHost(int targetPort, int... jumpPorts) throws Exception {
        // The target is saved first, and the tap below relies on it being the first host shown.
        long targetId = saveHost("a target", targetPort, new SshProperties());
        List<Host> jumps = new ArrayList<>();
        for (int jumpPort : jumpPorts) {
            // Jump hosts are read back as application models in the order of jumpPorts, and the
            // chain keeps that order.
            long jumpId = saveHost("b jump " + jumps.size(), jumpPort, new SshProperties());
            jumps.add(AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(jumpId));
        }
        // The chain is attached to the target's SSH config id, not its host id.
        // pickedJumpHostJoinsTheChain reads it back by that config id too.
        Long configId = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(targetId).getSshConfigId();
        HostSyncUtils.syncChainingHost(new ChainingHost(configId, jumps));
        drawer = tapFirstHostAsPro();
        // The first action expected is the host-chain prompt. Its intent launches the request
        // screen, and later intents reach that screen through newIntent.
        return Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, awaitAction("action_prompt_host_chain")).setup();
    }

    /** Starts the app, sets the test's own purchase (chains and agent forwarding are paid) and taps the first host. */
    private static SshNavigationDrawerActivity tapFirstHostAsPro() throws Exception {
        // AppHost.prepare runs before the drawer is built. Pro mode is then set before the tap,
        // because chains and agent forwarding are paid features.
        AppHost.prepare();
        SshNavigationDrawerActivity drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        AppSettings.getInstance().setProMode(true);
        return SshTerminalSessionTest.tapFirstHost(drawer);
    }

    /** The request screen's next action: its intent, which the screen, open already, takes as a new one. */
    private static Intent awaitAction(String action) throws InterruptedException {
        // A one-element array lets the lambda passed to await store the matching intent, since
        // captured locals must be effectively final.
        Intent[] intent = new Intent[1];
        await(() -> {
            // Each poll takes the next started activity off the queue, so an intent that matches
            // neither check is consumed and lost. A TerminalActivity start seen along the way is
            // kept in terminalIntent for a test that builds the terminal later.
            Intent next = shadowOf(drawer).getNextStartedActivity();
            if (next != null && TerminalActivity.class.getName().equals(next.getComponent().getClassName())) {
                terminalIntent = next;
            }
            if (next != null && action.equals(next.getAction())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        return intent[0];
    }

    /**
     * The target opens through two jump hosts; the second one's key, accepted on its prompt, is
     * known under its own host and port, not the loopback port it was reached on.
     */
    @Test
    public void chainedHostOpensItsTerminalThroughTheJumpHosts() throws Exception {
        // Three servers: jump and target are trusted in advance, while second is left unknown so
        // that its key must be accepted on a yes/no prompt during the chain.
        try (TestSshServer jump = new TestSshServer(null); TestSshServer second = new TestSshServer(null);
             TestSshServer target = new TestSshServer(null)) {
            trustHost(jump);
            trustHost(target);
            // The hops run jump, then second, so second is the last hop before the target.
            ActivityController<KeyboardInteractiveRequestActivity> requests = tapChainedHost(target.port(), jump.port(), second.port());
            // The yes/no prompt is for second's unknown key. The dialog's positive button is found
            // by using the hash of its name as the view id, then clicked to accept the key.
            requests.newIntent(awaitAction("action_prompt_yes_no"));
            ShadowDialog.getLatestDialog().findViewById("custom_positive_button".hashCode()).performClick();
            // The target is reached on a loopback port of the last jump host's forward, its key known under its own.
            requests.newIntent(awaitAction("action_success"));
            // the terminal opens once its session is up
            TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, terminalIntent != null
                    ? terminalIntent : SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class)).setup().get();
            // terminalIntent is used if awaitAction already took it off the queue; otherwise
            // awaitStarted waits for it. The screen is then awaited until the shell's output
            // contains "term ".
            await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null
                    && screen(terminal.getTerminalView()).contains("term "));
            int id = SessionManager.getInstance().getTerminalSessionIds().get(0);
            // Through the chain, the session dials a local forward on loopback, so its stored port
            // differs from the target's own port. It also records the id of the chain session it
            // runs over.
            assertNotEquals(target.port(), (int) SessionManager.getInstance().getActiveConnection(id).getSafeSshProperties().getPort());
            assertNotNull(SessionManager.getInstance().getActiveConnection(id).getSafeSshProperties().getHostChainSessionId());
            assertTrue(Arrays.asList(AdapterRegistry.getInstance().getKnownHostsLines()).contains(
                    "[127.0.0.1]:" + second.port() + " " + PublicKeyEntry.toString(second.hostKey.getPublic())));
        }
    }

    /**
     * The jump-host picker of a new host offers the stored hosts; the picked one joins the chain,
     * which the saved host connects through.
     */
    @Test
    public void pickedJumpHostJoinsTheChain() throws Exception {
        // Only the jump host is saved and trusted. The target is created through the editor, so
        // the picker should offer exactly this one host.
        try (TestSshServer jump = new TestSshServer(null)) {
            trustHost(jump);
            saveHost("jump", jump.port(), new SshProperties());
            AppHost.prepare();
            SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            AppSettings.getInstance().setProMode(true);
            // After each click that opens a new screen, the main looper is idled so the fragment
            // change completes before content() reads the shown fragment.
            HostsJobTest.fabButton(activity, activity.getString(R.string.new_host)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment editor = HostsJobTest.content(activity);
            HostsJobTest.type(editor.getView(), R.id.alias_edit_text, "target");
            HostsJobTest.type(editor.getView(), R.id.host_edit_text, "127.0.0.1");
            HostsJobTest.expandSsh(editor.getView());
            ((IdentityEditorLayout) editor.getView().findViewById(R.id.ssh_identity_editor_layout)).getUsernameEditText().setText(TestSshServer.USER);
            editor.getView().findViewById(R.id.ssh_chaining_hosts_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment chain = HostsJobTest.content(activity);
            assertTrue(String.valueOf(chain), chain instanceof ChainingHostsEditFragment);
            chain.getView().findViewById(R.id.host_picker_root).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HostPickerFragment picker = (HostPickerFragment) HostsJobTest.content(activity);
            List<Host> offered = HostsJobTest.shownHosts(picker);
            assertEquals(1, offered.size());
            assertEquals("jump", offered.get(0).getAlias());
            // Tapping the only offered host picks it as the jump host and returns to the chain
            // editor.
            SshTerminalSessionTest.tapHost(activity, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Save is pressed twice: first on the chain editor, then on the host editor it returns
            // to.
            HostsJobTest.save(HostsJobTest.content(activity));
            HostsJobTest.save(HostsJobTest.content(activity));

            // The new host's id is not known here, so the target is found by its alias. The loop
            // keeps the last match.
            Host target = null;
            for (Host host : AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter()) {
                target = "target".equals(host.getAlias()) ? host : target;
            }
            // The chain is stored against the target's SSH config id, taken from getDbId of its
            // properties, and its first host must be the one picked.
            List<Host> chainHosts = AdapterRegistry.getInstance().getChainHostsDbAdapter()
                    .getChainHostAppModelByConfigId(target.getSshProperties().getDbId()).getHostList();
            assertEquals("jump", chainHosts.get(0).getAlias());
            // The target is tapped at its position in the shown hosts list. Reaching the
            // host-chain prompt shows that the saved chain is used when connecting.
            SshTerminalSessionTest.tapHost(activity, HostsJobTest.shownHosts((HostListFragment) HostsJobTest.content(activity)).indexOf(target));
            // drawer is pointed at this activity so that awaitAction reads its started intents.
            drawer = activity;
            awaitAction("action_prompt_host_chain");
        }
    }

    /** A jump host that can't be reached fails the target's connection with the failure screen. */
    @Test
    public void unreachableJumpHostFailsTheConnection() throws Exception {
        int closedPort;
        // Binding port 0 picks a free loopback port, and the socket is closed before use, leaving
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try (TestSshServer target = new TestSshServer(null)) {
            // Only the target is a real server here; the single jump host points at the closed
            // port. No trust is set up, since no handshake gets that far.
            tapChainedHost(target.port(), closedPort);
            awaitAction("action_failed");
        }
    }

    /** A target that can't be reached through the jump host fails, and the chain to the jump host is closed. */
    @Test
    public void unreachableTargetClosesTheChain() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try (TestSshServer jump = new TestSshServer(null)) {
            trustHost(jump);
            // Here the jump host is real and trusted while the target's port is closed, so the
            // first hop succeeds and the forward to the target fails.
            tapChainedHost(closedPort, jump.port());
            awaitAction("action_failed");
            // The test server's private server field is read by reflection. Once its active
            // sessions are empty, the chain connection to the jump host has been closed after the
            // failure.
            await(() -> ReflectionHelpers.<SshServer>getField(jump, "server").getActiveSessions().isEmpty());
        }
    }

    /** With agent forwarding on, the server signs through the forwarded agent with the host's key. */
    @Test
    public void forwardedAgentSignsWithTheHostsKey() throws Exception {
        try (TestSshServer server = new TestSshServer(null)) {
            trustHost(server);
            // A fresh Ed25519 key is generated with its public part and stored, so the identity
            // can carry a key model that has a database id.
            KeygenOptions keygen = new KeygenOptions();
            keygen.setKeyType(SshKeyType.ED25519.ordinal());
            keygen.setIncludePublicKey(true);
            SshKey key = Keygen.generateSshKey(keygen);
            SshKeyDBModel keyModel = new SshKeyDBModel("agent", null, key.getPrivateKey(), key.getPublicKey());
            keyModel.setIdInDatabase(AdapterRegistry.getInstance().getSshKeyDbAdapter().add(keyModel));
            SshProperties properties = new SshProperties();
            properties.setIdentity(new Identity(TestSshServer.USER, TestSshServer.PASSWORD, keyModel, false));
            properties.setUseAgentForwarding(true);
            saveHost("agent", server.port(), properties);

            // The host is tapped in pro mode, and the terminal is built from the started intent
            // and awaited until the shell output shows "term ".
            TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                    SshTerminalSessionTest.awaitStarted(tapFirstHostAsPro(), TerminalActivity.class)).setup().get();
            await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null
                    && screen(terminal.getTerminalView()).contains("term "));

            // Once the shell is up, the server's first active session is the one this terminal
            // opened. An agent client built on its connection service talks to the forwarded agent
            // the way a program on the server would.
            Session session = ReflectionHelpers.<SshServer>getField(server, "server").getActiveSessions().get(0);
            SshAgent agent = new AgentServerProxy(session.getService(ConnectionService.class)).createClient();
            // The agent's first identity must be the stored key: the stored public key text starts
            // with the OpenSSH encoding of the offered key.
            java.security.PublicKey offered = agent.getIdentities().iterator().next().getKey();
            assertTrue(key.getPublicKey().startsWith(PublicKeyEntry.toString(offered)));
            // Signing three arbitrary bytes as ssh-ed25519 must return a signature, which needs
            // the private key to be reachable through the forwarding.
            assertNotNull(agent.sign(session, offered, "ssh-ed25519", new byte[]{1, 2, 3}));
        }
    }
}
