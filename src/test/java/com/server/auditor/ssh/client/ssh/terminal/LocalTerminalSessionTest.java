/*
 * Opens a saved local terminal the way a user would and checks the shell behind it from two sides.
 * A host with local properties running /bin/sh is stored and tapped in the drawer's list. The
 * started TerminalActivity intent is used both to reach the session directly and to build the
 * activity. The session is checked first for its pseudo-terminal size, then through the view for
 * typed input and output.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.screen;

import android.content.Intent;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.utils.hostsync.LocalConfigHelper;
import com.valmenex.terminal.view.TerminalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A saved local terminal tapped in the hosts list runs its shell in a pseudo-terminal of the terminal's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalTerminalSessionTest {

    @Test
    public void tappedLocalTerminalRunsTheShell() throws Exception {
        LocalProperties properties = new LocalProperties("/bin/sh");
        Host host = new Host("local", "local shell", properties);
        // The local config is created first, and its id goes in the third slot of toDBModel, where
        // SSH hosts pass their config id in the first.
        Long configId = LocalConfigHelper.createLocalConfig(properties);
        AdapterRegistry.getInstance().getHostsDbAdapter().add(host.toDBModel(null, null, configId, null, null, null));

        SshNavigationDrawerActivity drawer = SshTerminalSessionTest.tapFirstHost();
        Intent intent = SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class);
        // The expected rows and columns for a new session come from newSessionSize for this
        // drawer.
        TerminalConfig size = SshTerminalSessionTest.newSessionSize(drawer);
        await(() -> SshTerminalSessionTest.session(intent) != null);
        SshTerminalSessionTest.session(intent).sendText("stty size\n");
        // stty size prints rows, a space, then columns, so a 24 by 80 terminal must show "24 80"
        // on the screen.
        await(() -> screen(SshTerminalSessionTest.session(intent)).contains(size.getRows() + " " + size.getColumns()));
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        // The asterisk is escaped so the shell passes a literal * to expr. It prints 42 for 6
        // times 7, which shows that input typed through the view reaches the shell and its output
        // comes back.
        view.getTerminalSession().sendText("expr 6 \\* 7\n");
        await(() -> screen(view).contains("42"));
    }
}
