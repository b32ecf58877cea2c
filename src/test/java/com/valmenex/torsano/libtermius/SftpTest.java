/*
 * Runs SFTP operations through SshClient.sftp against a TestSshServer whose file system is a JUnit
 * temporary folder, so / on the server is the folder's root. Every callback only records an event
 * in the shared Events queue, and the test thread waits on it with next, which keeps the
 * asynchronous replies in order. setUp connects with the password, opens the channel and keeps the
 * Sftp object from the ready event. tearDown closes the channel before the client and the server.
 */
package com.valmenex.torsano.libtermius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmenex.torsano.libtermius.sftp.DirEntry;
import com.valmenex.torsano.libtermius.sftp.FileAttributes;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IGeneralCallback;
import com.valmenex.torsano.libtermius.sftp.IListDirCallback;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IReadLinkCallback;
import com.valmenex.torsano.libtermius.sftp.IStatCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.sftp.Sftp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The SFTP channel of SshClient.sftp against a server rooted at a temporary folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SftpTest {
    /**
     * A new empty folder for each test, removed afterwards; the mkdir test ends by checking that
     * it is empty again.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestSshServer server;
    private SshClient client;
    private Sftp sftp;
    /**
     * Shared by all callbacks of a test. next consumes events, so each test waits for one reply
     * before it issues the next operation that reports under the same name.
     */
    private final Events events = new Events();

    /**
     * Reused for every operation that reports only success or an error code, recorded as ok or
     * error events.
     */
    private final IGeneralCallback general = new IGeneralCallback() {
        @Override public void onSuccess() { events.add("ok"); }
        @Override public void onError(int code) { events.add("error", code); }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestSshServer(folder.getRoot().toPath());
        client = new SshClient();
        TestSshOptions options = new TestSshOptions(server.port());
        options.password = TestSshServer.PASSWORD;
        client.connect(options);
        // The ready event carries a status code, 0 on success, and the channel object that is cast
        // to Sftp below.
        client.sftp((code, stream) -> events.add("ready", code, stream));
        Object[] ready = events.next("ready");
        assertEquals(0, ready[1]);
        sftp = (Sftp) ready[2];
    }

    @After
    public void tearDown() throws Exception {
        sftp.close();
        client.dispose();
        server.close();
    }

    /**
     * Sends a stat and returns the first stat or error event: index 1 holds the FileAttributes on
     * success or the integer code on error.
     */
    private Object[] stat(String path) throws InterruptedException {
        sftp.stat(path, new IStatCallback() {
            @Override public void onSuccess(FileAttributes attributes) { events.add("stat", attributes); }
            @Override public void onError(int code) { events.add("error", code); }
        });
        return events.next("stat", "error");
    }

    @Test
    public void homeListAndStat() throws Exception {
        Files.write(new File(folder.getRoot(), "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        sftp.realPath("", new IReadLinkCallback() {
            @Override public void onSuccess(String path) { events.add("path", path); }
            @Override public void onError(int code) { events.add("error", code); }
        });
        // realPath of an empty path resolves to the server's starting directory, which is the
        // folder root, shown as /.
        assertEquals("/", events.next("path", "error")[1]);

        sftp.listDir("/", new IListDirCallback() {
            // The cast to Object passes the array as a single vararg argument instead of spreading
            // its entries into the event.
            @Override public void onSuccess(DirEntry[] entries) { events.add("list", (Object) entries); }
            @Override public void onError(int code) { events.add("error", code); }
        });
        // Stays null if the listing lacks a.txt, in which case the size check fails with a
        // NullPointerException.
        DirEntry file = null;
        for (DirEntry e : (DirEntry[]) events.next("list", "error")[1]) {
            if (e.getName().equals("a.txt")) {
                file = e;
            }
        }
        // 5 is the byte length of "hello", written above.
        assertEquals(5, file.getFileAttributes().getSize());
        assertEquals(FileAttributes.TYPE_FILE, file.getFileAttributes().getType());
        assertTrue(file.getLongName().endsWith("a.txt"));

        assertEquals(5, ((FileAttributes) stat("/a.txt")[1]).getSize());
        assertEquals(2, stat("/missing")[1]); // SSH_FX_NO_SUCH_FILE
    }

    @Test
    public void mkdirRenameChmodRemove() throws Exception {
        sftp.mkdir("/d", general);
        assertEquals("ok", events.next("ok", "error")[0]);
        // A second mkdir of a directory that already exists must report an error.
        sftp.mkdir("/d", general);
        assertEquals("error", events.next("ok", "error")[0]);
        sftp.rename("/d", "/e", general);
        assertEquals("ok", events.next("ok", "error")[0]);
        assertEquals(FileAttributes.TYPE_DIRECTORY, ((FileAttributes) stat("/e")[1]).getType());

        // Written straight to disk rather than through SFTP, giving a one-byte file inside the
        // renamed directory.
        Files.write(new File(folder.getRoot(), "e/f").toPath(), new byte[1]);
        // 0600 is an octal literal for owner read and write, and the check below expects getMode
        // to return exactly these bits.
        sftp.chmod("/e/f", 0600, general);
        assertEquals("ok", events.next("ok", "error")[0]);
        assertEquals(0600, ((FileAttributes) stat("/e/f")[1]).getMode());

        // Removing a directory that still holds a file fails; after unlink, the same rmdir
        // succeeds.
        sftp.rmdir("/e", general);
        assertEquals("error", events.next("ok", "error")[0]);
        sftp.unlink("/e/f", general);
        events.next("ok");
        sftp.rmdir("/e", general);
        events.next("ok");
        assertTrue(folder.getRoot().list().length == 0);
    }

    @Test
    public void uploadAndDownloadWithProgress() throws Exception {
        // 100,000 bytes of the repeating pattern 0 to 255, stored as signed bytes, so a misplaced
        // or dropped chunk shows up in the comparison.
        byte[] content = new byte[100_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Write, create and truncate together, so the file is either made new or overwritten.
        IFileStreamController writer = sftp.writeFile("/up.bin", Sftp.FLAG_WRITE | Sftp.FLAG_CREATE
                | Sftp.FLAG_TRUNCATE, new IWriteFileCallback() {
            @Override public void onWritten(int count) { events.add("written", count); }
            @Override public void onClosed() { events.add("closed"); }
            @Override public void onError(int code) { events.add("error", code); }
        });
        // The controller is started, fed two chunks and closed; the events awaited below show one
        // onWritten per write call with that call's byte count, then onClosed.
        writer.start();
        writer.write(java.util.Arrays.copyOfRange(content, 0, 60_000));
        writer.write(java.util.Arrays.copyOfRange(content, 60_000, content.length));
        writer.close();
        assertEquals(60_000, events.next("written")[1]);
        assertEquals(40_000, events.next("written")[1]);
        events.next("closed");
        // Read from disk directly, so this check does not depend on the download path.
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "up.bin").toPath()));

        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        sftp.readFile("/up.bin", new IReadFileCallback() {
            @Override public void onData(byte[] data) { downloaded.write(data, 0, data.length); events.add("data"); }
            @Override public void onEnd() { events.add("end"); }
            @Override public void onError(int code) { events.add("error", code); }
        }).start();
        // Only the first data event is checked here. The wait for end skips any later data events,
        // while onData has already appended every chunk to downloaded.
        assertEquals("data", events.next("data", "error")[0]);
        events.next("end");
        assertArrayEquals(content, downloaded.toByteArray());

        sftp.readFile("/missing", new IReadFileCallback() {
            @Override public void onData(byte[] data) { }
            @Override public void onEnd() { events.add("end"); }
            @Override public void onError(int code) { events.add("error", code); }
        }).start();
        // A missing file is reported through onError with code 2, as stat reported it, and not
        // through onEnd.
        assertEquals(2, events.next("end", "error")[1]);
    }
}
