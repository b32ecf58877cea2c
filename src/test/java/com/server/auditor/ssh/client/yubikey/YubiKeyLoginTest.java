/*
 * Runs an embedded SSH server on loopback that accepts keyboard-interactive login only with a
 * current TOTP code. The server is saved as a known host and as a saved host. Each test opens the
 * app's code prompt through openPrompt, which keeps the prompt screen and its dialog. A
 * YubiKeyOath tag is then delivered over NFC, and codesAfter passes each later intent to that
 * screen and waits for the code list. A tapped row answers the server: a wrong code brings the
 * prompt back, and the right one ends in action_success and the terminal.
 */
package com.server.auditor.ssh.client.yubikey;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.awaitStarted;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.saveHost;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.tapFirstHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.torsano.stubs.yubikey.YubiKeyOath;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** (Native graphics: the terminal sizes itself from real glyph widths.) A server asks for a TOTP code; a YubiKey held to the device gives its credentials' codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YubiKeyLoginTest {
    /**
     * The server checks codes against these bytes, and the key's first credential holds the same
     * bytes, so only that credential's code logs in.
     */
    private static final byte[] SERVER_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    private SshServer server;
    private SshNavigationDrawerActivity drawer;
    private Dialog prompt;

    @Before
    public void setUp() throws Exception {
        // A fresh ed25519 host key on each run; its public half is stored below as a known host,
        // so the app already knows this server's key.
        KeyPair hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 picks a free port; after start, getPort gives the real one for the known-host
        // entry and the saved host.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
            @Override
            public InteractiveChallenge generateChallenge(ServerSession session, String username, String lang, String subMethods) {
                InteractiveChallenge challenge = new InteractiveChallenge();
                // One prompt, with echo off.
                challenge.addPrompt("Verification code: ", false);
                return challenge;
            }

            @Override
            public boolean authenticate(ServerSession session, String username, List<String> responses) throws Exception {
                // TOTP steps are 30 seconds, and the previous, current and next steps are all
                // accepted. At 95 s the step is 3, so codes for steps 2, 3 and 4 pass. Exactly one
                // response is required.
                long step = System.currentTimeMillis() / 30000;
                for (long s = step - 1; s <= step + 1; s++) {
                    if (responses.size() == 1 && totp(SERVER_SECRET, s).equals(responses.get(0))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // A shell is provided so a session can open once login succeeds.
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        server.start();
        // A non-default port takes the bracketed "[host]:port" known-host form.
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(),
                PublicKeyEntry.toString(hostKey.getPublic())));
        saveHost("totp", server.getPort(), new Identity("alice", null, null, false));
    }

    @After
    public void tearDown() throws Exception {
        // true stops the server immediately.
        server.stop(true);
    }

    /** RFC 6238 with HMAC-SHA1, six digits, as the server checks it. */
    private static String totp(byte[] secret, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        // The step becomes the 8-byte big-endian counter, big-endian being ByteBuffer's default
        // order.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // The low 4 bits of the last byte of the 20-byte SHA-1 result pick an offset from 0 to 15.
        // Four bytes from that offset, with the sign bit masked, are reduced mod 1000000 and
        // zero-padded, so 1234 becomes "001234".
        int offset = hash[19] & 0xf;
        return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
    }

    /** The device's NFC adapter (this device has NFC). */
    private static NfcAdapter nfc() {
        // The NFC feature is declared first, because without it the platform returns no default
        // adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    /** Taps the saved host; returns its verification-code prompt screen. */
    private ActivityController<KeyboardInteractiveRequestActivity> openPrompt() throws Exception {
        drawer = tapFirstHost();
        // The connection asks for the code by starting the prompt screen with this action.
        Intent intent = awaitStarted(drawer, KeyboardInteractiveRequestActivity.class);
        assertEquals("action_prompt_keyboard_interactive", intent.getAction());
        ActivityController<KeyboardInteractiveRequestActivity> screen =
                Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, intent).setup();
        // Right after setup, the prompt's dialog is the latest one; later steps compare against it
        // to notice a new dialog.
        prompt = ShadowDialog.getLatestDialog();
        return screen;
    }

    /** Hands the screen its next intent; returns the prompt's codes panel once two rows are laid out. */
    private RecyclerView codesAfter(ActivityController<KeyboardInteractiveRequestActivity> screen) throws Exception {
        Intent next = awaitStarted(drawer, KeyboardInteractiveRequestActivity.class);
        // The next intent is either the tag delivery with no action, or a repeated prompt.
        assertTrue(String.valueOf(next.getAction()), next.getAction() == null || next.getAction().equals("action_prompt_keyboard_interactive"));
        screen.newIntent(next);
        RecyclerView codes = prompt.findViewById(R.id.yubikey_codes_recycler_view);
        // Waits until the adapter is set and the second row is laid out, since both tests expect
        // two codes.
        await(() -> codes.getAdapter() != null && codes.findViewHolderForAdapterPosition(1) != null);
        return codes;
    }

    private static String row(RecyclerView codes, int position) {
        return ((TextView) codes.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.yubikey_title_text_view)).getText().toString();
    }

    /** The key's two codes are listed; the wrong credential's code is asked again, the right one logs in. */
    @Test
    public void heldYubiKeyListsItsCodesAndTheRightOneLogsIn() throws Exception {
        shadowOf(nfc()).setEnabled(true);
        // Two credentials: the first shares the server's secret, and the second has different
        // bytes whose codes the server rejects.
        YubiKeyOath key = new YubiKeyOath()
                .addTotp("server:alice", SERVER_SECRET)
                .addTotp("mail:alice", "abcdefghijabcdefghij".getBytes(StandardCharsets.US_ASCII));
        ActivityController<KeyboardInteractiveRequestActivity> screen = openPrompt();

        // the key held to the device reaches the screen through its foreground dispatch
        Application app = RuntimeEnvironment.getApplication();
        // The extra carries the key's tag.
        shadowOf(nfc()).getIntent().send(app, 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, key.tag()));
        RecyclerView codes = codesAfter(screen);
        assertEquals(2, codes.getAdapter().getItemCount());
        // Each row shows the credential name followed by six digits.
        assertTrue(row(codes, 0), row(codes, 0).matches("server:alice\\s*\\d{6}"));
        assertTrue(row(codes, 1), row(codes, 1).matches("mail:alice\\s*\\d{6}"));

        // The second row's code is rejected, so the prompt comes back and codesAfter waits for the
        // list again; the first row's code then logs in.
        codes.findViewHolderForAdapterPosition(1).itemView.performClick();
        codes = codesAfter(screen);
        codes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The success intent must also be handed to the screen before the terminal starts.
        Intent success = awaitStarted(drawer, KeyboardInteractiveRequestActivity.class);
        assertEquals("action_success", success.getAction());
        screen.newIntent(success);
        awaitStarted(drawer, TerminalActivity.class);
    }

    /** A key with a password asks for it; given and saved, the key held again lists its codes. */
    @Test
    public void lockedYubiKeyAsksForItsPasswordAndKeepsIt() throws Exception {
        shadowOf(nfc()).setEnabled(true);
        YubiKeyOath key = new YubiKeyOath().setPassword("hunter2")
                .addTotp("server:alice", SERVER_SECRET)
                .addTotp("mail:alice", "abcdefghijabcdefghij".getBytes(StandardCharsets.US_ASCII));
        ActivityController<KeyboardInteractiveRequestActivity> screen = openPrompt();

        shadowOf(nfc()).getIntent().send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, key.tag()));
        // With a password set, holding the key opens a new dialog, detected as a latest dialog
        // that is no longer the prompt.
        screen.newIntent(awaitStarted(drawer, KeyboardInteractiveRequestActivity.class));
        await(() -> ShadowDialog.getLatestDialog() != prompt);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("YubiKey password", shadowOf(password).getTitle().toString());
        // The dialog's custom view holds one container with the password field first and the save
        // checkbox second.
        ViewGroup fields = (ViewGroup) ((ViewGroup) password.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("hunter2");
        ((CheckBox) fields.getChildAt(1)).setChecked(true);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the box checked, the password is stored as one entry in the yubikey_passwords
        // preferences.
        assertEquals(1, screen.get().getSharedPreferences("yubikey_passwords", Context.MODE_PRIVATE).getAll().size());

        // Held again, the key is unlocked with the saved password without a second dialog, and
        // both codes are listed.
        shadowOf(nfc()).getIntent().send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, key.tag()));
        assertEquals(2, codesAfter(screen).getAdapter().getItemCount());
    }

    /** With NFC off the prompt asks to turn it on, and leads to the system's NFC settings. */
    @Test
    public void nfcOffShowsTheEnableDialog() throws Exception {
        shadowOf(nfc()).setEnabled(false);
        KeyboardInteractiveRequestActivity screen = openPrompt().get();
        // Waits for the fragment tagged "nfc" to be added.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("nfc") != null);

        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("nfc");
        assertTrue(String.valueOf(fragment), fragment instanceof NfcEnableDialog);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] settings = new Intent[1];
        // Polls the drawer's started activities and skips any other intents until one carries the
        // NFC settings action.
        await(() -> {
            Intent next = shadowOf(drawer).getNextStartedActivity();
            if (next != null && Settings.ACTION_NFC_SETTINGS.equals(next.getAction())) {
                settings[0] = next;
            }
            return settings[0] != null;
        });
    }
}
