/*
 * Drives the SFTP screen's first pane against a local S3 server, either by picking a bucket
 * through SftpHostPickerActivity or by selecting one directly. setUp starts the server with one
 * accepted access key and fills two buckets. It then points S3Endpoint at the server through a
 * system property and attaches SftpFragment to a plain activity. tearDown clears the property and
 * stops the server. Every step waits with await, which runs the main looper until the pane shows
 * the expected entry.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.aws.S3Endpoint;
import com.torsano.stubs.s3server.S3Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.torsano.sftp.FileModel;

/** S3 buckets in the SFTP screen, against the S3 stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class S3BrowserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private S3Server server;
    private SftpFragment sftp;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and getEndpoint gives the matching address.
        // Only this access key is accepted, which is why the picker test fails first with another
        // key.
        server = S3Server.start(0, "AKIDLOCAL");
        server.createBucket("backups", "us-east-1");
        server.createBucket("photos", "eu-west-1");
        server.putObject("backups", "logs/app.log", "started");
        server.putObject("backups", "readme.txt", "hello");
        // Set before AppHost.prepare and before the fragment is created, so the S3 code reads this
        // endpoint.
        System.setProperty(S3Endpoint.ENDPOINT_PROPERTY, server.getEndpoint());
        AppHost.prepare();
        sftp = new SftpFragment();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sftp).commitNow();
        await(() -> sftp.firstFragment.getView() != null && sftp.firstFragment.getSftpConnection() != null);
    }

    @After
    public void tearDown() {
        // Cleared so that a later test does not reach the stopped server through the same
        // property.
        System.clearProperty(S3Endpoint.ENDPOINT_PROPERTY);
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of idling plus 50 ms sleeps, about 10 seconds, then asserts once
        // more, so a condition that is never met fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static FileModel entry(SftpFragment2 pane, String name) {
        // Returns null both while the adapter is unset and when no entry has the name, so callers
        // can wait on either outcome.
        for (int i = 0; pane.adapter != null && i < pane.adapter.getItemCount(); i++) {
            if (pane.adapter.getFileHolder(i).getFileName().equals(name)) {
                return pane.adapter.getFileHolder(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text is exactly this; the first match in child order
     * wins.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void picksABucketAndListsItsObjects() throws Exception {
        SftpFragment2 pane = sftp.firstFragment;
        pane.getView().findViewById(R.id.host_picker_root).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SftpHostPickerActivity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, pick.intent).setup().get();
        await(() -> picker.findViewById(R.id.view_buckets_button) != null);
        EditText accessKey = picker.findViewById(ViewIds.editForAccessKey);
        accessKey.setText("AKIDOTHER");
        ((EditText) picker.findViewById(ViewIds.editForSecretKey)).setText("secret");
        picker.findViewById(R.id.view_buckets_button).performClick();
        // The server rejects the wrong key, and the picker shows the failure as an error on the
        // access key field.
        await(() -> accessKey.getError() != null);

        accessKey.setText("AKIDLOCAL");
        picker.findViewById(R.id.view_buckets_button).performClick();
        View root = picker.getWindow().getDecorView();
        await(() -> withText(root, "photos") != null && withText(root, "backups") != null);
        assertEquals(null, picker.findViewById(R.id.view_buckets_button));
        View row = withText(root, "backups");
        // The bucket name is a TextView inside its row, so the walk climbs until it reaches the
        // view carrying the click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(picker.isFinishing());
        // The picker was built on its own, so its result is handed to the activity by hand. This
        // is what opens the bucket in the pane.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> entry(pane, "logs") != null && entry(pane, "readme.txt") != null);
        assertTrue(entry(pane, "logs").isDirectory());
    }

    @Test
    public void newFolderUploadAndDeleteChangeTheBucket() throws Exception {
        SftpFragment2 pane = sftp.firstFragment;
        SftpFragment2 local = sftp.secondFragment;
        // Selects the bucket straight through the connection target and skips the picker.
        sftp.firstConnectionTarget.onBucketSelected(new HostBucketWrapper(
                new SftpFragment.S3Connection("AKIDLOCAL", "secret", new Bucket("backups"), "US")));
        await(() -> entry(pane, "readme.txt") != null);

        pane.sftpConnection.mkDir("/new");
        await(() -> entry(pane, "new") != null);
        // The new folder is stored as a key ending in a slash.
        assertTrue(server.keys("backups").contains("new/"));

        File file = folder.newFile("notes.txt");
        Files.write(file.toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        local.sftpConnection.cd(folder.getRoot().getPath());
        await(() -> entry(local, "notes.txt") != null);
        // The local pane's transfer sends the file to the other pane's connection, which here is
        // the bucket.
        local.fileActionHandler.transferFiles(local, new ArrayList<>(Collections.singletonList(entry(local, "notes.txt"))));
        await(() -> entry(pane, "notes.txt") != null);
        assertEquals("uploaded", server.get("backups", "notes.txt"));

        pane.sftpConnection.rm(entry(pane, "readme.txt"));
        await(() -> entry(pane, "readme.txt") == null);
        assertFalse(server.keys("backups").contains("readme.txt"));
    }
}
