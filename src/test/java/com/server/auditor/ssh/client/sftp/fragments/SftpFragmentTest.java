package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.server.auditor.ssh.client.utils.hostsync.SshConfigHelper;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.torsano.sftp.FileModel;

/**
 * The SFTP screen's panes against an SFTP server on loopback: list, go into a folder, new folder;
 * rename, permissions, remove; upload and download between the local pane and the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    private SshServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host key, and its public half goes into known hosts below, so the
        // client accepts the server.
        KeyPair hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only user "user" with password "secret" logs in by password; a wrong password leaves
        // keyboard-interactive, which the last test depends on.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setKeyboardInteractiveAuthenticator(new DefaultKeyboardInteractiveAuthenticator());
        // Roots the server at folder, so the remote path /docs is folder/docs on disk.
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.getRoot().toPath()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        // Stored in bracketed host and port form, because the server listens on a port chosen only
        // at start.
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(),
                PublicKeyEntry.toString(hostKey.getPublic())));
        AppHost.prepare();
        SessionManager.getInstance().bindService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // The true argument stops the server at once rather than waiting for open sessions to
        // close.
        server.stop(true);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes the count from the RecyclerView's adapter and the names from pane.adapter, and is true
     * on an exact name match.
     */
    private static boolean lists(SftpFragment2 pane, String name) {
        RecyclerView list = pane.getView().findViewById(R.id.sftp_recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (pane.adapter.getFileHolder(i).getFileName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static final GroupSelectionListener NONE = (selected, duration) -> { };

    /**
     * Scans from the top with no bound, so the name must already be listed.
     */
    private static int position(SftpFragment2 pane, String name) {
        int i = 0;
        while (!pane.adapter.getFileHolder(i).getFileName().equals(name)) {
            i++;
        }
        return i;
    }

    /** The screen with the loopback server in its first pane and the local storage in its second. */
    private SftpFragment open() {
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        // Uses the password the server's authenticator accepts, so this connection logs in without
        // a prompt.
        properties.setIdentity(new Identity("user", "secret", null, false));
        SftpFragment sftp = new SftpFragment();
        // The alias "loopback" is how the last test recognises this connection.
        sftp.setConnection(new Host("127.0.0.1", "loopback", properties));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sftp).commitNow();
        return sftp;
    }

    /** Selects the named entries of the pane and runs the contextual action. */
    private static void act(SftpFragment2 pane, int action, String... names) {
        // The long click starts the action mode with the first name selected, and the following
        // clicks add to it. At least one name is needed.
        pane.onItemLongClick(position(pane, names[0]), NONE);
        for (int i = 1; i < names.length; i++) {
            pane.onItemClick(position(pane, names[i]), NONE);
        }
        pane.onActionItemClicked(pane.actionMode, pane.actionMode.getMenu().findItem(action));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void browsesTheServer() throws Exception {
        assertTrue(new File(folder.getRoot(), "docs").mkdir());
        assertTrue(new File(folder.getRoot(), "docs/a.txt").createNewFile());
        SftpFragment2 pane = open().firstFragment;
        await(() -> pane.getView() != null && pane.adapter != null && lists(pane, "docs"));

        pane.onItemClick(position(pane, "docs"), NONE);
        await(() -> lists(pane, "a.txt"));
        assertEquals("/docs", pane.getCurrentPath());

        pane.sftpConnection.mkDir(pane.getCurrentPath() + "/new");
        await(() -> lists(pane, "new"));
        assertTrue(new File(folder.getRoot(), "docs/new").isDirectory());
        // Inside a folder, the first entry is the ".." row that leads back up.
        FileModel parent = pane.adapter.getFileHolder(0);
        assertEquals("..", parent.getFileName());
    }

    @Test
    public void renamesChangesPermissionsAndRemoves() throws Exception {
        File docs = new File(folder.getRoot(), "docs");
        assertTrue(new File(docs, "sub").mkdirs());
        write(new File(docs, "sub/x.txt"), "x");
        write(new File(docs, "a.txt"), "a");
        SftpFragment2 pane = open().firstFragment;
        await(() -> pane.adapter != null && lists(pane, "docs"));
        pane.onItemClick(position(pane, "docs"), NONE);
        await(() -> lists(pane, "a.txt"));

        act(pane, R.id.rename, "a.txt");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextDialog)).setText("b.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lists(pane, "b.txt"));
        assertEquals("a", read(new File(docs, "b.txt")));
        // The keyboard's Done renames too, and closes the dialog that is shown.
        act(pane, R.id.rename, "b.txt");
        AlertDialog renameAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = renameAgain.findViewById(R.id.editTextDialog);
        name.setText("c.txt");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> lists(pane, "c.txt"));
        assertFalse(renameAgain.isShowing());

        // Picking a file through SftpActionListener opens the permissions dialog for it.
        new SftpActionListener(pane).onFileSelected(pane.adapter.getFileHolder(position(pane, "c.txt")));
        AlertDialog permissions = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) permissions.findViewById(R.id.CheckBoxExeO)).setChecked(true);
        permissions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> new File(docs, "c.txt").canExecute());

        // sub still holds x.txt, so removing it removes its contents too.
        act(pane, R.id.delete, "c.txt", "sub");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !lists(pane, "sub") && !lists(pane, "c.txt"));
        assertFalse(new File(docs, "sub").exists());
    }

    @Test
    public void uploadsAndDownloadsFilesAndFoldersWithProgress() throws Exception {
        File local = device.getRoot();
        assertTrue(new File(local, "dir").mkdir());
        write(new File(local, "dir/v.txt"), "inner");
        write(new File(local, "u.txt"), "upload");
        assertTrue(new File(folder.getRoot(), "docs/sub").mkdirs());
        write(new File(folder.getRoot(), "docs/sub/e.txt"), "deep");
        write(new File(folder.getRoot(), "top.txt"), "top");
        write(new File(folder.getRoot(), "clash"), "c");
        assertTrue(new File(local, "clash").mkdir());
        SftpFragment sftp = open();
        SftpFragment2 remote = sftp.firstFragment;
        SftpFragment2 phone = sftp.secondFragment;
        await(() -> remote.adapter != null && lists(remote, "docs") && phone.sftpConnection != null);
        // Moves the local pane into the device folder so that the upload sources are listed.
        phone.sftpConnection.cd(local.getPath());
        await(() -> lists(phone, "u.txt"));

        // Sending from the local pane uploads into the remote pane's current folder, the server
        // root, and dir goes with its contents.
        act(phone, R.id.send, "dir", "u.txt");
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> lists(remote, "u.txt") && lists(remote, "dir") && !upload.isShowing());
        assertEquals("inner", read(new File(folder.getRoot(), "dir/v.txt")));
        assertEquals("upload", read(new File(folder.getRoot(), "u.txt")));
        assertEquals("100%", ((TextView) upload.findViewById(R.id.textViewCurrent)).getText().toString());

        // Sending from the remote pane downloads into the local folder, and docs arrives with its
        // nested sub folder.
        act(remote, R.id.send, "docs", "top.txt");
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> lists(phone, "docs") && lists(phone, "top.txt") && !download.isShowing());
        assertEquals("deep", read(new File(local, "docs/sub/e.txt")));
        assertEquals("top", read(new File(local, "top.txt")));
        assertEquals("100%", ((TextView) download.findViewById(R.id.textViewToday)).getText().toString());

        // The remote file clash meets a local folder of the same name, so this download fails.
        act(remote, R.id.send, "clash");
        AlertDialog failing = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waits for a new dialog to replace the progress one. Its message must end with the local
        // path of the clash and a full stop.
        await(() -> ShadowDialog.getLatestDialog() != failing);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .endsWith(new File(local, "clash").getPath() + "."));
    }

    /** Cancel on the password prompt of a newly picked host leaves the pane on its last working connection. */
    @Test
    public void cancelledPasswordPromptKeepsTheWorkingConnection() throws Exception {
        SftpFragment sftp = open();
        SftpFragment2 pane = sftp.firstFragment;
        await(() -> pane.adapter != null && pane.sftpConnection != null);
        AbstractFileManager working = pane.sftpConnection;
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        properties.setIdentity(new Identity("user", "wrong", null, false));
        HostsDBAdapter hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
        long id = hosts.add(new Host("127.0.0.1", "wrong password", properties)
                .toDBModel(SshConfigHelper.createSshConfig(properties), null, null, null, null, null));
        // The stored password is wrong, so the login needs a prompt; the test waits for the
        // started password prompt activity.
        sftp.firstConnectionTarget.onHostSelected(hosts.getApplicationModel(id));
        Intent[] prompt = new Intent[1];
        // The array keeps the intent across calls of the lambda, which cannot assign a local
        // variable. Each call that finds nothing drains the started activities again.
        await(() -> prompt[0] != null || (prompt[0] = nextPrompt()) != null);
        Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, prompt[0]).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A new connection object appears, and its alias is loopback, so the pane is back on the
        // host that worked.
        await(() -> pane.sftpConnection != working);
        assertEquals("loopback", pane.sftpConnection.getSshConnection().getAlias());
        // The cancelled login is over: nothing asks again.
        assertNull(nextPrompt());
    }

    /**
     * Drains the activities started so far and returns the first password prompt, skipping all
     * others. Every intent read is consumed, so a later call sees only activities started after
     * it.
     */
    private static Intent nextPrompt() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("action_prompt_password".equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }
}
