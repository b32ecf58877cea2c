/*
 * Checks saved hosts that use mosh: each test starts a loopback SSH server, trusts its host key,
 * stores a host with mosh turned on and an optional server command, and taps it in the hosts list
 * through the helpers in SshTerminalSessionTest. The passing case sends text both through the
 * session found by the intent's id and through the terminal screen built from that intent. It then
 * exits and waits until SessionManager holds no sessions. The failing case follows the failure
 * intent into its dialog and reads the error shown there.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.hostsync.SshConfigHelper;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.TestSshServer;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** A saved mosh host: mosh-server started over SSH on loopback, Debian's mosh-client in a pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoshTerminalSessionTest {

    /**
     * A new loopback server for each test; setUp and tearDown own its lifetime.
     */
    private TestSshServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestSshServer(null);
        // The known-hosts entry uses the "[host]:port" form with the server's real key, so the
        // host-key check passes without a prompt.
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.port(),
                PublicKeyEntry.toString(server.hostKey.getPublic())));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Stores a mosh host with the server's port and password identity, then taps it; the returned
     * activity is where started intents are read from.
     */
    private SshNavigationDrawerActivity tapMoshHost(String moshServerCommand) throws InterruptedException {
        SshProperties properties = new SshProperties();
        properties.setPort(server.port());
        properties.setIdentity(new Identity(TestSshServer.USER, TestSshServer.PASSWORD, null, false));
        properties.setUseMosh(true);
        properties.setMoshServerCommand(moshServerCommand);
        Host host = new Host("127.0.0.1", "mosh", properties);
        // The SSH config row is created first because the host model refers to it by id.
        AdapterRegistry.getInstance().getHostsDbAdapter()
                .add(host.toDBModel(SshConfigHelper.createSshConfig(properties), null, null, null, null, null));
        return SshTerminalSessionTest.tapFirstHost();
    }

    /** The remote pty gets the terminal's size; keys and output pass. */
    @Test
    public void moshSessionCarriesKeysAndOutput() throws Exception {
        // A null command leaves the server command unset on the host, unlike the "true" run below.
        SshNavigationDrawerActivity drawer = tapMoshHost(null);
        Intent intent = SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class);
        TerminalConfig size = SshTerminalSessionTest.newSessionSize(drawer);
        await(() -> SshTerminalSessionTest.session(intent) != null);
        // "stty size" prints rows then columns, so the expected text is "rows columns" with a
        // single space, for example "24 80".
        SshTerminalSessionTest.session(intent).sendText("stty size\n");
        await(() -> screen(SshTerminalSessionTest.session(intent)).contains(size.getRows() + " " + size.getColumns()));
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        // The Java string holds "\\*", so the shell receives "\*" and expr gets a literal asterisk
        // instead of a glob; 6 times 7 shows as 42.
        view.getTerminalSession().sendText("expr 6 \\* 7\n");
        await(() -> screen(view).contains("42"));
        view.getTerminalSession().sendText("exit\n");
        // Exiting the remote shell must end the session and take it off the SessionManager list.
        await(() -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    /** A server command that prints no "MOSH CONNECT port key" ends in the mosh-server error. */
    @Test
    public void missingMoshServerAnswerFails() throws Exception {
        // "true" exits at once and prints nothing, so no connect line ever arrives.
        SshNavigationDrawerActivity drawer = tapMoshHost("true");
        Intent[] failed = new Intent[1];
        await(() -> {
            Intent next = shadowOf(drawer).getNextStartedActivity();
            // Intents for other actions are drained and dropped until the failure intent comes.
            if (next != null && "action_failed".equals(next.getAction())) {
                failed[0] = next;
            }
            return failed[0] != null;
        });
        // Starting the prompt activity with the failure intent is what puts the dialog up, so it
        // must come before the dialog is read.
        Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, failed[0]).setup();
        TextView log = ShadowDialog.getLatestDialog().findViewById(R.id.log_text_view);
        assertEquals(drawer.getString(R.string.mosh_server_error), log.getText().toString());
        // A failed start must not leave a half-open session behind.
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }
}
