/*
 * Runs LocalShellTransport under Robolectric against a real /bin/sh on a pseudo-terminal. The
 * first test connects and resizes the terminal to 30 rows by 100 columns. It then has the shell
 * print its size with stty and exit, and polls until the listener hears the disconnect before
 * checking the output. The second test points at a missing shell and expects a single failure
 * event.
 */
package transport.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.torsano.model.ConnectionType;
import app.torsano.session.listener.SessionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A local shell session on a pseudo-terminal, from connect to the shell's exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalShellTransportTest {

    /**
     * Records only connect, disconnect and fail, as strings, so each test can assert which events
     * came and in what order. The other callbacks are ignored.
     */
    private static SessionListener listener(List<String> events) {
        return new SessionListener() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onDisconnected() { events.add("disconnected"); }
            @Override public void onFail(Exception cause) { events.add("fail"); }
            @Override public void onClosed() { }
            @Override public void onResume() { }
            @Override public void onPause() { }
        };
    }

    @Test
    public void shellRunsInAPtyAndExits() throws Exception {
        // A copy-on-write list lets the polling loop call contains while another thread adds
        // events, without ConcurrentModificationException.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        LocalShellTransport shell = new LocalShellTransport(ConnectionType.Local, "/bin/sh",
                new String[]{""}, new ArrayList<>(), null);
        shell.setOutputStream(output);
        shell.setOnTransportStateChangedListener(listener(events));
        shell.connect();
        // connected must be the first event and must already be recorded when connect returns.
        assertEquals("connected", events.get(0));
        shell.resize(30, 100, 800, 600);

        shell.write("stty size; exit\n".getBytes(StandardCharsets.UTF_8));
        // Polls up to 400 times with a 25 ms sleep, about 10 s in all. Each round idles the main
        // looper so that callbacks posted to it run.
        for (int i = 0; i < 400 && !events.contains("disconnected"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.contains("disconnected"));
        assertFalse(shell.isConnected());
        // stty size prints rows then columns, so the earlier resize must show up as "30 100". The
        // whole output doubles as the assertion message.
        assertTrue(output.toString("UTF-8"), output.toString("UTF-8").contains("30 100"));
    }

    @Test
    public void missingShellFails() throws Exception {
        List<String> events = new ArrayList<>();
        LocalShellTransport shell = new LocalShellTransport(ConnectionType.Local, "/nonexistent/sh",
                new String[]{""}, new ArrayList<>(), null);
        shell.setOnTransportStateChangedListener(listener(events));
        shell.connect();
        // Exactly one event, fail: no connected before it and no disconnected after it.
        assertEquals("[fail]", events.toString());
        assertFalse(shell.isConnected());
    }
}
