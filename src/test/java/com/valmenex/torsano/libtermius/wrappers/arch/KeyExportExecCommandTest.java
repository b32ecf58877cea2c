/*
 * Runs the command text from KeyExportExecCommand with /bin/sh -c, with HOME pointing at a
 * temporary folder. It collects standard output and passes it to onResult, which sets the response
 * code and message the tests check. One test checks appending to existing keys, no duplicate on a
 * second run, and file and folder permissions. The other checks that a failing step reports a
 * non-zero code and a message.
 */
package com.valmenex.torsano.libtermius.wrappers.arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

/** The export command run by a POSIX shell with HOME in a scratch folder, as an exec channel runs it. */
public class KeyExportExecCommandTest {
    /**
     * The comment part contains a single quote, so the command must carry quoted text through the
     * shell intact.
     */
    private static final String KEY = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIExample it's mine";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private void run(KeyExportExecCommand command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command.getCommand());
        // HOME decides where the command finds ~/.ssh, so every run stays inside the temporary
        // folder.
        builder.environment().put("HOME", home.getRoot().getAbsolutePath());
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            // All output is read until end of stream before waitFor, so the result holds
            // everything the command printed.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        process.waitFor();
        command.onResult(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void addsTheKeyOnceAfterTheExistingKeys() throws Exception {
        File ssh = home.newFolder(".ssh");
        File keys = new File(ssh, "authorized_keys");
        // The existing file has no final newline, so the new key must still land on its own line.
        Files.write(keys.toPath(), "ssh-rsa AAAAB3Other".getBytes(StandardCharsets.UTF_8));
        // Runs the export twice. The expected file holds KEY once, so the second run must not add
        // it again.
        for (int i = 0; i < 2; i++) {
            KeyExportExecCommand command = new KeyExportExecCommand(KEY + "\n");
            run(command);
            assertEquals(0, command.getResponseCode());
        }
        assertEquals(Arrays.asList("ssh-rsa AAAAB3Other", KEY), Files.readAllLines(keys.toPath()));
        // The key file must end up as 600 and the .ssh folder as 700.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(keys.toPath())));
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(ssh.toPath())));
    }

    @Test
    public void aFailingStepGivesItsCodeAndMessage() throws Exception {
        // A plain file named .ssh makes creating the folder fail.
        home.newFile(".ssh");
        KeyExportExecCommand command = new KeyExportExecCommand(KEY);
        run(command);
        assertTrue(command.getResponseCode() != 0);
        assertTrue(command.getResponseMessage(), command.getResponseMessage().contains(".ssh"));
        // The failed step must not have replaced the file with a folder.
        assertFalse(new File(home.getRoot(), ".ssh").isDirectory());
    }
}
