package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.SessionStorageService;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.KeyPair;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.torsano.sftp.FileModel;

/** The SFTP screen's pane against an SFTP server on loopback: list, go into a folder, new folder. */
@RunWith(RobolectricTestRunner.class)
public class SftpFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SshServer server;

    @Before
    public void setUp() throws Exception {
        KeyPair hostKey = KeyUtils.generateKeyPair("ssh-ed25519", 256);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setFileSystemFactory(new VirtualFileSystemFactory(folder.getRoot().toPath()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel("[127.0.0.1]:" + server.getPort(),
                PublicKeyEntry.toString(hostKey.getPublic())));
        SessionStorageService service = Robolectric.setupService(SessionStorageService.class);
        SessionManager.getInstance().onServiceConnected(new ComponentName(service, SessionStorageService.class),
                service.onBind(new Intent(service, SessionStorageService.class)));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(true);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean lists(SftpFragment2 pane, String name) {
        RecyclerView list = pane.getView().findViewById(R.id.sftp_recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (pane.adapter.getFileHolder(i).getFileName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void browsesTheServer() throws Exception {
        assertTrue(new File(folder.getRoot(), "docs").mkdir());
        assertTrue(new File(folder.getRoot(), "docs/a.txt").createNewFile());
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        properties.setIdentity(new Identity("user", "secret", null, false));
        SftpFragment sftp = new SftpFragment();
        sftp.setConnection(new Host("127.0.0.1", "loopback", properties));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sftp).commitNow();
        SftpFragment2 pane = sftp.firstFragment;
        await(() -> pane.getView() != null && pane.adapter != null && lists(pane, "docs"));

        int docs = 0;
        while (!pane.adapter.getFileHolder(docs).getFileName().equals("docs")) {
            docs++;
        }
        pane.onItemClick(docs, (selected, duration) -> { });
        await(() -> lists(pane, "a.txt"));
        assertEquals("/docs", pane.getCurrentPath());

        pane.sftpConnection.mkDir(pane.getCurrentPath() + "/new");
        await(() -> lists(pane, "new"));
        assertTrue(new File(folder.getRoot(), "docs/new").isDirectory());
        FileModel parent = pane.adapter.getFileHolder(0);
        assertEquals("..", parent.getFileName());
    }
}
