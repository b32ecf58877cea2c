/*
 * Robolectric tests for the screen that answers SSH requests. Each test makes SshOptions raise a
 * request, either by calling its callback directly or through a real connection to an embedded
 * SSHD server. openRequestScreen then picks up the activity start the options caused, builds that
 * activity and returns its dialog. The test then acts on the dialog and checks the answer that
 * reaches the request or the known-hosts store. setUp installs a fresh SessionStorageService in
 * the SessionManager singleton before each test, so options built later use it.
 */
package com.valmenex.torsano.libtermius.wrappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.KeyboardInteractiveRequest;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.SshPrompt;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeyboardInteractiveRequestActivityTest {
    private SessionStorageService service;
    private KeyboardInteractiveRequestActivity activity;

    @Before
    public void setUp() {
        // The service must be set on the singleton before options are built, because options()
        // reads service.mInfoActivityController.
        service = Robolectric.setupService(SessionStorageService.class);
        SessionManager.getInstance().mSessionStorageService = service;
    }

    private SshOptions options(String host, int port, String password) {
        // The identity's user is always "alice". The password differs per test: null where only
        // the prompt matters, "secret" for the real server.
        SshProperties ssh = new SshProperties(port, null, null, null,
                new Identity("alice", password, null, false), false, null);
        return new SshOptions(new Host(host, "lab", ssh), null, service.mInfoActivityController, 1, true, false);
    }

    /** Opens the request screen the options asked for; returns its dialog. */
    private Dialog openRequestScreen() throws InterruptedException {
        // Polls up to 800 times, 50 ms apart (about 40 s), for an activity start. A real
        // connection raises its request on a client thread some time after connect.
        Intent started = null;
        for (int i = 0; i < 800 && started == null; i++) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(started);
        // setup() runs the activity through its lifecycle, and the dialog it shows becomes the
        // latest dialog.
        activity = Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, started).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    /** The server's prompt is shown on the request screen, and the typed answer resolves it. */
    @Test
    public void keyboardInteractivePromptIsAnsweredWithTheTypedText() throws Exception {
        // A request with empty name and instruction and a single prompt. It is never sent over a
        // connection, so the host and port in options only affect what is shown.
        KeyboardInteractiveRequest request = new KeyboardInteractiveRequest("", "",
                new SshPrompt[]{new SshPrompt("One-time token: ", false)});
        options("example.org", 22, null).onKeyboardInteractive(request);

        Dialog dialog = openRequestScreen();
        View page = dialog.findViewById(R.id.password_layout);
        assertEquals("One-time token: ", ((TextView) page.findViewById(R.id.keyboard_interactive_message)).getText().toString());
        // The screen shows the identity user and the host joined as user@host.
        assertEquals("alice@example.org", ((TextView) page.findViewById(R.id.hostname_text_view)).getText().toString());
        ((EditText) page.findViewById(R.id.authPromptEditText)).setText("424242");
        // The positive button is found by the hash code of its name used as a view id.
        dialog.findViewById("custom_positive_button".hashCode()).performClick();
        // Idling the main looper runs the work the click posted, so the request is resolved before
        // await is called.
        shadowOf(Looper.getMainLooper()).idle();

        // await yields the answers given to the request: here the single text typed into the
        // field.
        assertArrayEquals(new String[]{"424242"}, request.await());
    }

    /** A code read from a YubiKey, tapped in the list, answers a verification-code prompt. */
    @Test
    public void tappedYubiKeyCodeAnswersTheVerificationCode() throws Exception {
        // a device with NFC on: the prompt shows no NFC dialog over it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Both the NFC feature and an enabled adapter are needed for the screen to treat NFC as
        // available.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        KeyboardInteractiveRequest request = new KeyboardInteractiveRequest("", "",
                new SshPrompt[]{new SshPrompt("Verification code: ", false)});
        options("example.org", 22, null).onKeyboardInteractive(request);
        Dialog dialog = openRequestScreen();

        // The YubiKey read is simulated by handing the activity one code directly.
        activity.onYubiKeyCodes(new ArrayList<>(Collections.singletonList(new YubiKeyCode("GitHub", "135790"))));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView codes = dialog.findViewById(R.id.yubikey_codes_recycler_view);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yubikey_layout).getVisibility());
        // Tapping row 0 takes its code, "135790", as the answer.
        codes.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{"135790"}, request.await());
    }

    /** An unknown host key is shown; accepting it logs in and puts the key into known hosts. */
    @Test
    public void acceptedHostKeyGoesIntoKnownHosts() throws Exception {
        // A freshly generated key can't already be in known hosts, so the client has to ask.
        KeyPair hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Any user with the password "secret" is accepted.
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.start();
        SshClient client = new SshClient();
        try {
            SshOptions options = options("127.0.0.1", server.getPort(), "secret");
            // The latch counts down once, on success or on failure. failed carries the exception
            // out of the listener thread.
            CountDownLatch ended = new CountDownLatch(1);
            Exception[] failed = new Exception[1];
            options.setOnClientStateChangedListener(new ClientStateListener() {
                @Override public void onConnected() { ended.countDown(); }
                @Override public void onDisconnected() { }
                @Override public void onFailed(Exception e) { failed[0] = e; ended.countDown(); }
            });
            // connect returns before the host-key question, which later starts the request
            // activity.
            client.connect(options);

            Dialog dialog = openRequestScreen();
            String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
            // The dialog text must contain the key's fingerprint in the form KeyUtils produces.
            assertTrue(message, message.contains(KeyUtils.getFingerPrint(hostKey.getPublic())));
            dialog.findViewById("custom_positive_button".hashCode()).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the client ends in one of the two within its own time limit
            assertTrue(ended.await(60, TimeUnit.SECONDS));
            assertNull(String.valueOf(failed[0]), failed[0]);
            assertArrayEquals(new String[]{"[127.0.0.1]:" + server.getPort() + " "
                    + PublicKeyEntry.toString(hostKey.getPublic())}, AdapterRegistry.getInstance().getKnownHostsLines());
        } finally {
            // The client is disposed and the server stopped even when an assertion fails.
            client.dispose();
            server.stop(true);
        }
    }
}
