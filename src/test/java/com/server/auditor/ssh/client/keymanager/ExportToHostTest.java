/*
 * Runs the keychain's export-to-host flow against an Apache SSHD server on loopback that accepts
 * one user by password. The server's command factory records each exec command and answers "0"
 * with exit status 0 instead of running it. exportToTheHost generates an Ed25519 key, pins the
 * server's host key as known, launches SshKeyExpActivity through SshKeyExporter, picks the host,
 * confirms the dialog and polls until the export screen finishes. One test checks the recorded
 * command and the success toast; the other removes every channel factory so the exec channel is
 * refused.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.export.SshKeyExporter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.SshKey;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A key exported to a host from the keychain: the export runs its command over an exec session to
 * an SSH server on loopback, which records the command and answers as the shell does on success
 * instead of running it (it would change this machine's own authorized keys).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportToHostTest {
    /**
     * Server threads add to this list while the test thread reads it, hence a concurrent list.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private SshServer server;
    private KeyPair hostKey;

    @Before
    public void start() throws Exception {
        // A fresh Ed25519 host key per test, also written into the known hosts in exportToTheHost
        // so the host key check matches.
        hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 gives a free port, read back with getPort() for the known-hosts entry and the
        // Host.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only "user" with "secret" is accepted, matching the Identity built in exportToTheHost.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        // Every exec request gets a Recorded command holding the command line the client sent.
        server.setCommandFactory((channel, command) -> new Recorded(command));
        server.start();
        // Clears the SessionManager singleton so each test builds a new one rather than reusing
        // the previous test's instance.
        ReflectionHelpers.setStaticField(SessionManager.class, "sInstance", null);
        AppHost.prepare();
    }

    @After
    public void stop() throws Exception {
        // Stops the server immediately rather than waiting for open sessions to close.
        server.stop(true);
    }

    /**
     * The server calls the setters before start, so out and exit are set by the time start runs;
     * input and error streams are ignored.
     */
    private final class Recorded implements Command {
        private final String command;
        private ExitCallback exit;
        private OutputStream out;

        Recorded(String command) {
            this.command = command;
        }

        @Override public void setInputStream(InputStream in) { }
        @Override public void setOutputStream(OutputStream out) { this.out = out; }
        @Override public void setErrorStream(OutputStream err) { }
        @Override public void setExitCallback(ExitCallback exit) { this.exit = exit; }
        @Override public void destroy(ChannelSession channel) { }

        @Override
        public void start(ChannelSession channel, Environment env) {
            // The command is recorded before any reply, so it is in the list when the client sees
            // the exit.
            commands.add(command);
            // What the shell prints for the command when the key went in: its status line.
            try {
                // A single status line "0" with a newline, flushed so the client reads it before
                // the exit.
                out.write("0\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Exit status 0 ends the command and lets the server close the channel.
            exit.onExit(0);
        }
    }

    @Test
    public void theKeysPublicPartGoesToTheHostsAuthorizedKeys() throws Exception {
        // Exactly one command must have been sent, carrying the trimmed public key and the
        // authorized_keys path.
        SshKey generated = exportToTheHost();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0), commands.get(0).contains(generated.getPublicKey().trim()));
        assertTrue(commands.get(0), commands.get(0).contains(".ssh/authorized_keys"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_export_sucsses), ShadowToast.getTextOfLatestToast());
    }

    /** The host refuses the exec channel: the export screen reports the error and closes. */
    @Test
    public void aFailedExecEndsTheExport() throws Exception {
        // With no channel factories the session still authenticates, but the exec channel request
        // is refused.
        server.setChannelFactories(Collections.emptyList());
        exportToTheHost();
        // The toast is expected to begin with the error text the export reports for this failure.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error type=2"));
    }

    /** Exports a new key to the test's host and waits for the export screen to finish. */
    private SshKey exportToTheHost() throws Exception {
        // The drawer activity is the context the export screen is started from.
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        KeygenOptions options = new KeygenOptions();
        // The key type is passed as the enum's ordinal.
        options.setKeyType(SshKeyType.ED25519.ordinal());
        options.setIncludePublicKey(true);
        SshKey generated = Keygen.generateSshKey(options);
        // The generated key is wrapped as a stored keychain entry labelled "laptop".
        SshKeyDBModel key = new SshKeyDBModel("laptop", "", generated.getPrivateKey(), generated.getPublicKey());
        // The host's key was accepted on an earlier connection.
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(),
                PublicKeyEntry.toString(hostKey.getPublic())));

        // Only records the start intent; the export activity is built from it by hand.
        SshKeyExporter.startKeyExport(main, key, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SshKeyExpActivity export = Robolectric.buildActivity(SshKeyExpActivity.class, intent).setup().get();
        // Points at the test server's port and logs in as the accepted user.
        Host host = new Host("127.0.0.1", "box", new SshProperties(server.getPort(), null, null, null,
                new Identity("user", "secret", null, false), false, null));
        export.onHostSelected(host);
        // Selecting a host shows a confirmation dialog after the looper runs; its positive button
        // starts the export.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 400 polls at 50 ms, about 20 s, idling the main looper so the export's result is
        // handled.
        for (int i = 0; i < 400 && !export.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(export.isFinishing());
        return generated;
    }
}
