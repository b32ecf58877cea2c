/*
 * Runs real TelnetSession objects against a loopback server socket served by a thread in the test.
 * The first test plays a peer that asks for window-size negotiation and prompts for a login. It
 * then checks the replies, IAC escaping both ways, a resize and the disconnect. The second test
 * connects to a port with no listener and expects a failure event. Session events become strings
 * on a queue, so the test thread can wait for them with a timeout.
 */
package app.torsano.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.torsano.model.ConnectionType;
import app.torsano.session.listener.SessionListener;

import com.valmenex.torsano.libtermius.wrappers.options.TelnetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A Telnet session, its client done by the stand-in, against a small Telnet peer on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelnetSessionTest {
    /**
     * Telnet command bytes: IAC starts a command, DO and WILL negotiate an option, SB and SE frame
     * a subnegotiation, and NAWS is the window-size option; as Java bytes, values above 127 are
     * negative.
     */
    private static final byte IAC = (byte) 255, DO = (byte) 253, WILL = (byte) 251, SB = (byte) 250,
            SE = (byte) 240, NAWS = 31;

    /** What the peer received so far, as ISO-8859-1 text. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Takes ints so that chars and the negative byte constants can be mixed; casting back to byte
     * keeps IAC as 0xFF.
     */
    private void awaitReceived(int... expected) throws InterruptedException {
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) {
            bytes[i] = (byte) expected[i];
        }
        // ISO-8859-1 maps each byte to one char, so a substring search finds the exact byte
        // sequence anywhere in what arrived.
        String want = new String(bytes, StandardCharsets.ISO_8859_1);
        // Polls up to 200 times at 50 ms, about 10 seconds, holding the same lock the serving
        // thread writes under.
        for (int i = 0; i < 200; i++) {
            synchronized (received) {
                if (new String(received.toByteArray(), StandardCharsets.ISO_8859_1).contains(want)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the peer did not get " + want);
    }

    @Test
    public void connectsLogsInCarriesDataAndResizes() throws Exception {
        // Port 0 picks a free port; a backlog of 1 suffices for the single client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-element array lets the serving lambda hand its socket back to the test, which
        // later writes to it and closes it.
        Socket[] peer = new Socket[1];
        Thread serving = new Thread(() -> {
            try (ServerSocket ignored = server) {
                peer[0] = server.accept();
                OutputStream out = peer[0].getOutputStream();
                out.write(new byte[]{IAC, DO, NAWS});
                out.write("login: ".getBytes(StandardCharsets.US_ASCII));
                byte[] buffer = new byte[256];
                int n;
                // Records everything the client sends until the socket closes; then the try closes
                // the server socket.
                while ((n = peer[0].getInputStream().read(buffer)) > 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // closed by the test
            }
        });
        serving.start();

        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        TelnetSession session = new TelnetSession(ConnectionType.Telnet,
                new TelnetOptions("user", null, "127.0.0.1", server.getLocalPort(), "xterm"));
        session.setOutputStream(output);
        session.setOnTransportStateChangedListener(listener(events));
        session.connect();
        assertEquals("connected", events.poll(20, TimeUnit.SECONDS));
        assertTrue(session.isConnected());
        // The client must agree to NAWS and send width 80 and height 24, each as two bytes, high
        // byte first.
        awaitReceived(IAC, WILL, NAWS, IAC, SB, NAWS, 0, 80, 0, 24, IAC, SE);
        awaitReceived('u', 's', 'e', 'r', '\r', '\n');

        // A data byte equal to IAC is doubled on the wire so the peer does not read it as a
        // command.
        session.write(new byte[]{'a', IAC});
        awaitReceived('a', IAC, IAC);
        // A doubled IAC from the peer arrives as one 0xFF char, and the negotiation bytes never
        // reach the output, which holds only the prompt and data.
        peer[0].getOutputStream().write(new byte[]{'o', 'k', IAC, IAC});
        for (int i = 0; i < 200 && !output.toString("ISO-8859-1").endsWith("ok\u00ff"); i++) {
            Thread.sleep(50);
        }
        assertEquals("login: ok\u00ff", output.toString("ISO-8859-1"));

        // The payload is width 100 then height 30, so the first argument ends up as the height.
        session.resize(30, 100, 0, 0);
        awaitReceived(IAC, SB, NAWS, 0, 100, 0, 30, IAC, SE);

        peer[0].close();
        assertEquals("disconnected", events.poll(20, TimeUnit.SECONDS));
        assertFalse(session.isConnected());
    }

    private static SessionListener listener(LinkedBlockingQueue<String> events) {
        return new SessionListener() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onDisconnected() { events.add("disconnected"); }
            @Override public void onFail(Exception cause) { events.add("fail " + cause.getMessage()); }
            @Override public void onClosed() { }
            @Override public void onResume() { }
            @Override public void onPause() { }
        };
    }

    @Test
    public void refusedConnectionFailsWithANetworkError() throws Exception {
        int port;
        // Binding and closing at once leaves a free port with no listener, so the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        TelnetSession session = new TelnetSession(ConnectionType.Telnet,
                new TelnetOptions(null, null, "127.0.0.1", port, "xterm"));
        session.setOutputStream(new ByteArrayOutputStream());
        session.setOnTransportStateChangedListener(listener(events));
        session.connect();
        // The failure arrives as an event rather than an exception from connect, and its message
        // starts with this prefix.
        assertTrue(events.poll(20, TimeUnit.SECONDS).startsWith("fail Error type=1;"));
    }
}
