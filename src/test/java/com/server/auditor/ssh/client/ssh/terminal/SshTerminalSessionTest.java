/*
 * End-to-end Robolectric tests of terminal sessions against a TestSshServer on loopback. Each test
 * saves a host in the database the same way the app does, starts the drawer activity and taps a
 * row in the hosts list. It then catches the TerminalActivity intent that was started, and either
 * builds that activity or reads the session it names. Checks look at the emulator's screen text
 * and at what the server recorded: input bytes, environment, open sessions and pty size. setUp
 * stores the server's host key in known hosts so the first connection goes ahead without a prompt.
 * The public static helpers hold the polling, tapping and screen-reading steps the tests share.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.FingerprintGestureController;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.GestureEvent;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.hostsync.LocalConfigHelper;
import com.server.auditor.ssh.client.utils.hostsync.SshConfigHelper;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.torsano.libtermius.TestSshServer;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.terminal.buffer.TerminalCellUtils;
import terminal.session.TerminalSession;

/** (Native graphics: the terminal sizes itself from real glyph widths.) A saved SSH host tapped in the hosts list opens a terminal on a server on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SshTerminalSessionTest {

    /**
     * A new server is started before each test and closed after it.
     */
    private TestSshServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestSshServer(null);
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.port(),
                PublicKeyEntry.toString(server.hostKey.getPublic())));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart, for about 20 s in all. Each round first drains the
        // main looper so callbacks from the session threads can reach the UI.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the condition still fails after the last round, this assertion reports it.
        assertTrue(condition.getAsBoolean());
    }

    /** Saves an SSH host with a stored password, as the host editor does. */
    public static void saveHost(String alias, int port, String password) {
        // The identity stores the test user's name and the password, with no key.
        saveHost(alias, port, new Identity(TestSshServer.USER, password, null, false));
    }

    public static void saveHost(String alias, int port, Identity identity) {
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        properties.setIdentity(identity);
        Host host = new Host("127.0.0.1", alias, properties);
        // The SSH config row is written first, because the host row refers to it by the id
        // returned here.
        Long configId = SshConfigHelper.createSshConfig(properties);
        AdapterRegistry.getInstance().getHostsDbAdapter().add(host.toDBModel(configId, null, null, null, null, null));
    }

    /** Starts the app and taps the first host of the hosts list. */
    public static SshNavigationDrawerActivity tapFirstHost() throws InterruptedException {
        AppHost.prepare();
        // The activity is fully set up before its list is searched.
        return tapFirstHost(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
    }

    /** Taps the first host of the started app's hosts list. */
    public static SshNavigationDrawerActivity tapFirstHost(SshNavigationDrawerActivity activity) throws InterruptedException {
        return tapHost(activity, 0);
    }

    /** Taps the host after the given number of others in the started app's hosts list. */
    public static SshNavigationDrawerActivity tapHost(SshNavigationDrawerActivity activity, int skipped) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is filled asynchronously, so the test waits until it has at least one item.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The list is measured and laid out at 1000 by 2000. Without a layout no view holders are
        // bound, and findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only items of view type 0 count as host rows; other types are passed over. skipped
            // is decremented after the comparison. For example, with skipped 1 the first host row
            // compares 1 and leaves 0, and the second compares 0 and is clicked.
            if (list.getAdapter().getItemViewType(i) == 0 && skipped-- == 0) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return activity;
            }
        }
        // Reaching here means there were fewer host rows than skipped plus one.
        throw new AssertionError("no host row");
    }

    public static Intent awaitStarted(Activity activity, Class<?> started) throws InterruptedException {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] intent = new Intent[1];
        await(() -> {
            // Each call takes the next recorded start off the queue, so starts of other activities
            // are thrown away while the wanted one is sought.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(started.getName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        return intent[0];
    }

    public static String screen(TerminalView view) {
        return screen(view.getTerminalSession());
    }

    public static String screen(TerminalSession session) {
        StringBuilder text = new StringBuilder();
        // Reads the emulator's cells row by row. Each cell is a packed long, and its character is
        // taken out of it.
        for (long[] row : session.getEmulator().getCells()) {
            for (long cell : row) {
                text.append(TerminalCellUtils.getChar(cell));
            }
            // Each row ends with a newline, so a screen of 24 rows gives 24 lines.
            text.append('\n');
        }
        return text.toString();
    }

    /** The session the terminal screen's intent names. */
    public static TerminalSession session(Intent intent) {
        // The intent's session id is -1 if the extra is missing.
        return SessionManager.getInstance().getTerminalSession(intent.getIntExtra(TerminalActivity.PARAMETER_SESSION_ID, -1));
    }

    /** The columns and rows a new session takes from the display and the font settings. */
    public static TerminalConfig newSessionSize(Context context) {
        // Computes the size a new session starts with, using the same preferences, assets and
        // scaled density the app uses.
        return new TerminalConfig(AppSettings.getInstance().getPreferences(), context.getAssets(), null,
                context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Test
    public void tappedHostOpensTheTerminalAndKeysReachTheShell() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        SshNavigationDrawerActivity drawer = tapFirstHost();
        Intent intent = awaitStarted(drawer, TerminalActivity.class);

        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        // Typing begins only once the server's output showing "term " appears, so keys are not
        // sent before the shell is ready.
        await(() -> screen(view).contains("term "));
        for (int key : new int[]{KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_O}) {
            // Each key goes through the view's key handler as a key-down event. The four letters
            // spell echo, and the test waits to see them come back on the screen.
            view.onKey(view, key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        await(() -> screen(view).contains("echo"));
    }

    /** A lost network ends the remote sessions: each is disconnected, not only taken off the list. */
    @Test
    public void lostNetworkDisconnectsTheRemoteSessions() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        SshNavigationDrawerActivity drawer = tapFirstHost();
        TerminalSession session = session(awaitStarted(drawer, TerminalActivity.class));
        await(() -> screen(session).contains("term "));
        // One SSH session is open on the server before the network goes away.
        assertEquals(1, server.openSessions());

        ConnectivityManager connectivity = (ConnectivityManager) drawer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the broadcast, so the app sees that connectivity is
        // gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // The sessions must leave the manager's list, and the server must also see them closed.
        // Both waits are needed.
        await(() -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        await(() -> server.openSessions() == 0);
    }

    /** Volume up and a fingerprint swipe send the keys the settings bind to them to the shown session. */
    @Test
    public void volumeKeyAndFingerprintSwipeSendTheirBoundKeys() throws Exception {
        // Volume up is bound to the up arrow and a right fingerprint swipe to Tab, before the host
        // is tapped.
        AppSettings.getInstance().getPreferences().edit().putString("volumeUp", "Arrow up")
                .putString("fingerprintRight", "Tab").apply();
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        Intent intent = awaitStarted(tapFirstHost(), TerminalActivity.class);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);

        // dispatchKeyEvent returns true when the activity handles the volume key instead of
        // passing it on.
        assertTrue(terminal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // ESC [ A is the cursor-up sequence the up arrow sends.
        await(() -> server.input.toString().equals("\u001b[A"));
        EventBusProvider.getBus().post(new GestureEvent(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT));
        // The swipe's Tab is added after the arrow, so the server's input holds both in order.
        await(() -> server.input.toString().equals("\u001b[A\t"));
    }

    /** A key generated in the keychain and set on the host's identity logs in without a password. */
    @Test
    public void keychainKeyOnTheIdentityLogsIn() throws Exception {
        SshKeyGenActivity gen = Robolectric.buildActivity(SshKeyGenActivity.class).setup().get();
        ((EditText) gen.findViewById(R.id.editForLabel)).setText("work key");
        // A RoboMenuItem with the generate id stands in for the tap, and the screen closes once
        // the key is saved.
        gen.onOptionsItemSelected(new RoboMenuItem(R.id.generate));
        await(gen::isFinishing);
        SshKeyDBAdapter keys = AdapterRegistry.getInstance().getSshKeyDbAdapter();
        // The list entry's id is used to load the full stored model, which holds the public key.
        SshKeyDBModel key = keys.getItemByLocalId(keys.getStorageKeysItemListView().get(0).getId());
        List<PublicKey> authorized = ReflectionHelpers.getField(server, "authorizedKeys");
        // The stored OpenSSH public key is parsed and added to the server's accepted keys, read
        // through reflection. With the FAILING resolver, a key type that cannot be resolved throws
        // instead of giving null.
        authorized.add(PublicKeyEntry.parsePublicKeyEntry(key.getPublicKey())
                .resolvePublicKey(null, null, PublicKeyEntryResolver.FAILING));

        // The identity has no password, only the key. So the terminal can start only if key
        // authentication succeeds.
        saveHost("loopback", server.port(), new Identity(TestSshServer.USER, null, key, false));
        awaitStarted(tapFirstHost(), TerminalActivity.class);
    }

    /** The server's pty gets the new session's columns and rows. */
    @Test
    public void serversPtyGetsTheTerminalsColumnsAndRows() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        SshNavigationDrawerActivity drawer = tapFirstHost();
        Intent intent = awaitStarted(drawer, TerminalActivity.class);
        TerminalConfig size = newSessionSize(drawer);
        // The server prints the pty size it got as "size CxR". The expected numbers come from the
        // same settings and display metrics the new session uses.
        await(() -> session(intent) != null && screen(session(intent)).contains("size " + size.getColumns() + "x" + size.getRows()));
    }

    /** The variables set on the host reach the server's shell. */
    @Test
    public void hostsEnvironmentVariablesReachTheShell() throws Exception {
        AppSettings.getInstance().setProMode(true);
        SshProperties properties = new SshProperties();
        properties.setPort(server.port());
        properties.setIdentity(new Identity(TestSshServer.USER, TestSshServer.PASSWORD, null, false));
        // Variables are given as a JSON object that maps each name to its value.
        properties.setEnvironmentVariables("{\"GREETING\":\"hello\"}");
        Long configId = SshConfigHelper.createSshConfig(properties);
        AdapterRegistry.getInstance().getHostsDbAdapter().add(new Host("127.0.0.1", "loopback", properties)
                .toDBModel(configId, null, null, null, null, null));
        // The session is found from the started intent's id. No TerminalActivity is built here.
        TerminalSession session = session(awaitStarted(tapFirstHost(), TerminalActivity.class));
        await(() -> screen(session).contains("term "));
        // Once the shell's output appears, the server has recorded the environment it was sent.
        assertEquals("hello", server.environment.get("GREETING"));
    }

    /** The terminal view shrinks to half its size; the server's pty gets the view's new columns and rows. */
    @Test
    public void smallerTerminalResizesTheServersPty() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        Intent intent = awaitStarted(tapFirstHost(), TerminalActivity.class);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        // The size the server reports has to match the view before the resize, so that the second
        // wait below tests a real change.
        awaitScreen(view, "size " + view.getColumns() + "x" + view.getRows());
        int columns = view.getColumns();
        // The view is measured again at exactly half its width and height. Measuring alone changes
        // its columns and rows here.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth() / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight() / 2, View.MeasureSpec.EXACTLY));
        assertTrue(view.getColumns() < columns);
        // The server must report the view's new, smaller size.
        awaitScreen(view, "size " + view.getColumns() + "x" + view.getRows());
    }

    /** A tap where the terminal shows no text offers Paste; Paste sends the clipboard to the shell. */
    @Test
    public void tapOffersPasteThatSendsTheClipboard() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        Intent intent = awaitStarted(tapFirstHost(), TerminalActivity.class);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        TerminalView view = terminal.getTerminalView();
        await(() -> screen(view).contains("term "));
        ((ClipboardManager) terminal.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "uptime"));
        long time = SystemClock.uptimeMillis();
        // The tap lands 2 px inside the view's bottom-right corner, where the screen shows no
        // text.
        float x = view.getWidth() - 2;
        float y = view.getHeight() - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down event at the same point, which makes it a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling with a 1 s clock advance runs the tap handling that is delayed, which then shows
        // the popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PopupWindow popup = shadowOf(terminal.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ViewGroup actions = (ViewGroup) popup.getContentView();
        TextView paste = (TextView) actions.getChildAt(0);
        // The popup offers a single action.
        assertEquals(1, actions.getChildCount());
        assertEquals("Paste", paste.getText().toString());
        paste.performClick();
        // Paste sends the clipboard text to the shell, and its echo appears on the screen.
        awaitScreen(view, "uptime");
    }

    /** Waits for the text on the terminal's screen; a failure shows the screen. */
    public static void awaitScreen(TerminalView view, String text) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, for about 10 s in all. Newlines are removed so that
        // text wrapped across two rows still matches.
        for (int i = 0; i < 200 && !screen(view).replace("\n", "").contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(text + " in\n" + screen(view), screen(view).replace("\n", "").contains(text));
    }

    /**
     * With two sessions open the tab bar shows, and the terminal under it keeps its rows; the other
     * tab, once shown, gives its server's pty the size it has under the tab bar.
     */
    @Test
    public void twoSessionsShowTheTabsAndTheTerminal() throws Exception {
        saveHost("loopback", server.port(), TestSshServer.PASSWORD);
        // The second host is a local shell running /bin/sh. It has a local config and no SSH
        // config.
        LocalProperties local = new LocalProperties("/bin/sh");
        AdapterRegistry.getInstance().getHostsDbAdapter().add(new Host("local", "local shell", local)
                .toDBModel(null, null, LocalConfigHelper.createLocalConfig(local), null, null, null));
        // The first host is tapped, then the second host in the same activity. The intent caught
        // is for the terminal of the second tap.
        Intent intent = awaitStarted(tapHost(tapFirstHost(), 1), TerminalActivity.class);
        await(() -> SessionManager.getInstance().getTerminalSessionIds().size() == 2);
        // Pro mode is turned on before the terminal activity is built, so each session gets its
        // own page.
        AppSettings.getInstance().setProMode(true); // the test's own purchase: a page for each session
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        // The wait needs a height above zero, so the view has been laid out before the tab bar and
        // rows are checked.
        await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getHeight() > 0);
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.terminal_tab_layout).getVisibility());
        // Under the tab bar, the terminal still has more than one row.
        assertTrue(terminal.getTerminalView().getRows() > 1);
        // The SSH tab was measured under the tab bar while the other was shown; shown, its size reaches the pty.
        terminal.viewPager.setCurrentItem(1);
        TerminalView other = terminal.getTerminalView();
        awaitScreen(other, "size " + other.getColumns() + "x" + other.getRows());
    }

    /** Known hosts holds another key for the host: the prompt says it changed, and refusing ends the session. */
    @Test
    public void changedHostKeyIsReportedAndRefusingEndsTheSession() throws Exception {
        try (TestSshServer other = new TestSshServer(null)) {
            // The entry for the other server's port holds the first server's key, so the key the
            // other server presents does not match.
            KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + other.port(),
                    PublicKeyEntry.toString(server.hostKey.getPublic())));
            saveHost("changed", other.port(), TestSshServer.PASSWORD);
            SshNavigationDrawerActivity drawer = tapFirstHost();
            Intent prompt = awaitStarted(drawer, KeyboardInteractiveRequestActivity.class);
            ActivityController<KeyboardInteractiveRequestActivity> ask =
                    Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, prompt).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
            // The message must say the key has changed and show the fingerprint of the key the
            // server actually presented.
            assertTrue(message, message.contains("has changed") && message.contains(KeyUtils.getFingerPrint(other.hostKey.getPublic())));
            // While the prompt is open, the session is still listed.
            assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());

            // The negative button refuses the new key.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            await(() -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
            // After the refusal the known hosts still hold two lines, the one from setUp and the
            // one stored here, and no line for the new key.
            assertEquals(2, AdapterRegistry.getInstance().getKnownHostsLines().length);
            ask.destroy(); // the refused prompt is gone, as on a device; later logins no longer report to it
        }
    }

    /** The stored password is offered once; when the server refuses it the app asks for one. */
    @Test
    public void wrongStoredPasswordAsksForThePassword() throws Exception {
        // The saved password is one the test server refuses.
        saveHost("loopback", server.port(), "wrong");
        SshNavigationDrawerActivity drawer = tapFirstHost();
        Intent[] prompt = new Intent[1];
        await(() -> {
            Intent next = shadowOf(drawer).getNextStartedActivity();
            // On every round, any start recorded must not be the terminal. This checks that a
            // refused password never opens a terminal.
            assertTrue(next == null || !TerminalActivity.class.getName().equals(next.getComponent().getClassName()));
            // The password prompt is told apart by its action. The test then checks which activity
            // it names.
            if (next != null && "action_prompt_password".equals(next.getAction())) {
                prompt[0] = next;
            }
            return prompt[0] != null;
        });
        assertEquals(KeyboardInteractiveRequestActivity.class.getName(), prompt[0].getComponent().getClassName());
    }
}
