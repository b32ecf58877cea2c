/*
 * Starts /bin/sh on a pseudo-terminal through PtyProcessHelper, sets its window size, writes a
 * command line into the same descriptor the output is read from, and then reaps the exit status
 * with waitFor. The process id comes back through a one-element array that createSubprocess fills.
 * A second test checks that a binary that cannot be started yields a null descriptor and leaves
 * that slot at 0.
 */
package com.valmenex.terminal.transport.local.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A local shell on a pseudo-terminal, driven as LocalShellTransport drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PtyProcessHelperTest {

    @Test
    public void shellRunsInAPtyAndExits() throws Exception {
        // createSubprocess writes the child's id into slot 0; both the positive-id check and
        // waitFor read it back from there.
        int[] processId = new int[1];
        FileDescriptor fd = PtyProcessHelper.createSubprocess("/bin/sh", new String[]{""},
                new String[]{"TERM=xterm", "/usr/bin:/bin"}, processId);
        assertTrue(processId[0] > 0);
        // Set before the command runs so that stty size reports these rows and columns; the check
        // below expects "40 60", rows first.
        PtyProcessHelper.setPtyWindowSize(fd, 40, 60, 1000, 1400);
        FileOutputStream in = new FileOutputStream(fd);
        in.write("stty size; echo $TERM; exit 7\n".getBytes(StandardCharsets.UTF_8));
        in.flush();

        StringBuilder output = new StringBuilder();
        FileInputStream out = new FileInputStream(fd);
        byte[] buffer = new byte[1024];
        int n;
        try {
            // Reads until the echoed TERM value has arrived, which comes after the stty line, or
            // until read returns no bytes; the pty turns each newline into CRLF, hence the \r\n in
            // the checks.
            while (!output.toString().contains("xterm\r\n") && (n = out.read(buffer)) > 0) {
                output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the terminal closed when the shell ended
        }
        assertTrue(output.toString(), output.toString().contains("40 60\r\n"));
        // waitFor returns the child's exit status, here the 7 given to exit.
        assertEquals(7, PtyProcessHelper.waitFor(processId[0]));
        PtyProcessHelper.close(fd);
    }

    @Test
    public void missingBinaryGivesNoProcess() {
        int[] processId = new int[1];
        assertNull(PtyProcessHelper.createSubprocess("/nonexistent/shell", new String[]{""}, new String[0], processId));
        // No process means no id is written, so the slot keeps the 0 it was created with.
        assertEquals(0, processId[0]);
    }
}
